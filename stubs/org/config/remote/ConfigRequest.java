/*
 * Stand-in for the maker's remote-config library, which no registry serves: sends the parameters
 * to the config server and keeps the client id that it answers with.
 */
package org.config.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigRequest {

    private final Context context;
    private final String url;
    private final ConfigParams params;

    public ConfigRequest(Context context, String url, ConfigParams params) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
    }

    /**
     * Posts the parameters on a background thread and stores the answered client id under r_cl_i
     * in the default shared preferences; a failed request stores nothing.
     */
    public void start() {
        new Thread("config-request") {
            @Override
            public void run() {
                try {
                    String clientId = post();
                    if (clientId.length() > 0) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("r_cl_i", clientId).commit();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
    }

    private String post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(params.encode().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                return readAll(in).trim();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The whole stream as UTF-8 text; also read by the config stand-in server.
     */
    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
