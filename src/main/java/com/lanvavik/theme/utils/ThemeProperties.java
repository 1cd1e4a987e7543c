/*
 * Loads a Properties set once per instance and builds request and download URLs from it. A missing
 * or unreadable file leaves the set empty, so every getter then works from null values.
 */
package com.lanvavik.theme.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * properties of this theme, read from assets/theme.prop. contains host names etc.
 */
public class ThemeProperties {

    private final Properties properties = new Properties();

    public ThemeProperties(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("theme.prop");
            properties.load(is);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getRandomHost() {
        // currentTimeMillis() % 4 + 1 ranges from 1 to 4, picking one of rt.host1 to rt.host4 by
        // the clock; a time ending in 1002 ms gives 1002 % 4 = 2, so rt.host3.
        return getProperty("rt.host" + (System.currentTimeMillis() % 4 + 1));
    }

    public String getRequestUrl() {
        String host = this.getRandomHost();
        String path = getProperty("rt.path");
        // Host and rt.path are joined directly, so the path must begin with its own slash.
        return "http://" + host + path;
    }

    public String getLauncherUrl() {
        return getProperty("apus.theme.host") + "/getLauncherFromBooster.php";
    }

}
