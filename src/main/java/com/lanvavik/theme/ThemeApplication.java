package com.lanvavik.theme;

import android.app.Application;

/**
 * Hands the application context to the theme's holder and to the launcher talk.
 */
public class ThemeApplication extends Application {

    @Override
    public void onCreate() {
        // Runs before any activity, so screens can rely on both holders' static state.
        super.onCreate();
        ThemeManager.init(this);
        ThemeApplier.init(this);
    }
}
