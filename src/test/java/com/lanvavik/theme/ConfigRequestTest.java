/*
 * Checks the request a screen sends to the config server: one per screen when no client id is
 * stored under r_cl_i, none once one is stored, and a usable screen when no server runs. The
 * server listens on the request URL's port, and the @After method stops it after each test, even a
 * failing one.
 */
package com.lanvavik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvavik.theme.cartoon.party.R;
import com.lanvavik.theme.ui.MainActivity;
import com.lanvavik.theme.ui.ThemeActy;
import com.lanvavik.theme.utils.ThemeProperties;

import java.net.URL;

import org.config.remote.ConfigServer;
import org.junit.After;
import org.junit.Test;

public class ConfigRequestTest extends AppTestCase {

    private ConfigServer server;

    private void startServer() throws Exception {
        server = new ConfigServer(new URL(new ThemeProperties(app()).getRequestUrl()).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstStartAsksForAClientIdOnBothScreens() throws Exception {
        startServer();
        int answered = 0;
        for (Class<? extends Activity> screen : SCREENS) {
            // Clearing before each screen makes every open a first start. commit writes
            // synchronously, so the screen sees the empty preferences.
            prefs().edit().clear().commit();
            open(screen);
            awaitRequests();
            answered++;
            // Requests pile up on the one server, so the count equals the screens opened so far,
            // and the newest sits at answered - 1.
            assertEquals(answered, server.getRequests().size());
            assertEquals("pid=210&pkg=com.lanvavik.theme.cartoon.party&vc=1",
                    server.getRequests().get(answered - 1));
            // The id the server hands out is stored: "client-1" after the first screen, "client-2"
            // after the second.
            assertEquals("client-" + answered, prefs().getString("r_cl_i", null));
        }
    }

    @Test
    public void nextStartSendsNoRequest() throws Exception {
        startServer();
        // A stored id marks this as a later start.
        prefs().edit().putString("r_cl_i", "client-1").commit();
        open(ThemeActy.class);
        open(MainActivity.class);
        awaitRequests();
        assertEquals(0, server.getRequests().size());
    }

    @Test
    public void screenOpensWithTheServerDown() throws Exception {
        // startServer is never called here, so nothing listens on the port.
        Activity activity = open(ThemeActy.class);
        awaitRequests();
        assertTrue(activity.findViewById(R.id.apply_theme).isShown());
        assertNull(prefs().getString("r_cl_i", null));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Waits for the config requests under way to end.
     */
    private void awaitRequests() throws InterruptedException {
        // Joins each live thread named config-request for up to 10 s. It returns at once when none
        // is running, so it covers only threads already started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("config-request".equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }
}
