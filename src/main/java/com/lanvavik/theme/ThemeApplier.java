/*
 * Carries every exchange between this app and the launcher package: its version from the package
 * manager, theme queries and applies through its content provider, a direct-apply activity intent,
 * and a broadcast after applying. Every method reads sContext, so init must run first;
 * ThemeApplication calls it in onCreate.
 */
package com.lanvavik.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.lanvavik.plus.process.ProcessBaseActivity;

/**
 * The app's side of its talk with the launcher: its version, its theme provider and its actions.
 */
public class ThemeApplier {

    private static final String LAUNCHER = "com.lanvavik.launcher";
    private static final Uri THEME_PROVIDER = Uri.parse("content://" + LAUNCHER + ".theme");
    private static final String EXTRA_THEME_ID = "theme_id";

    /**
     * Holds the application context, so keeping it in a static field does not keep an activity
     * alive. It is null until init runs.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The installed launcher's versionCode, -1 when it is not installed.
     */
    public static int getLauncherVersion() {
        try {
            return sContext.getPackageManager().getPackageInfo(LAUNCHER, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isThemeInUse() {
        // When the package is absent, the provider is not asked.
        if (getLauncherVersion() == -1) {
            return false;
        }
        Bundle answer = callProvider("get_current_theme", null);
        // True only when the launcher names this app's package as the current theme id. A null
        // answer, or any other id, gives false.
        return answer != null && sContext.getPackageName().equals(answer.getString(EXTRA_THEME_ID));
    }

    public static boolean canApplyDirectly() {
        // Non-null only when some activity inside the launcher package handles the apply action.
        return sContext.getPackageManager().resolveActivity(applyIntent(), 0) != null;
    }

    public static void applyDirectly(String themeId) {
        ProcessBaseActivity.startIntent(sContext, applyIntent().putExtra(EXTRA_THEME_ID, themeId));
    }

    /**
     * Applies this theme through the launcher's provider: 1 when applied, 0 when the launcher
     * cannot be reached.
     */
    public static int apply() {
        Bundle answer = callProvider("apply_theme", sContext.getPackageName());
        // A Bundle without "result" also reads as 0, because that is getInt's default.
        return answer == null ? 0 : answer.getInt("result");
    }

    public static void onThemeApplied(String themeId) {
        Intent intent = new Intent(LAUNCHER + ".action.THEME_APPLIED");
        // setPackage limits the broadcast to the launcher.
        intent.setPackage(LAUNCHER);
        intent.putExtra(EXTRA_THEME_ID, themeId);
        sContext.sendBroadcast(intent);
    }

    private static Intent applyIntent() {
        return new Intent(LAUNCHER + ".action.APPLY_THEME").setPackage(LAUNCHER);
    }

    private static Bundle callProvider(String method, String arg) {
        try {
            return sContext.getContentResolver().call(THEME_PROVIDER, method, arg, null);
        } catch (Exception e) {
            return null;
        }
    }
}
