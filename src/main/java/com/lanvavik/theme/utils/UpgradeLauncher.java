package com.lanvavik.theme.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvavik.plus.process.ProcessBaseActivity;

/**
 * Opens the launcher's page in an app store, or its download page in a browser when no store is
 * installed.
 */
public class UpgradeLauncher {

    public static void start(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.lanvavik.launcher"));
        // The store link is used only when some app resolves it; otherwise the launcher URL from
        // ThemeProperties opens.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(new ThemeProperties(context).getLauncherUrl()));
        }
        // startIntent adds NEW_TASK when the context is not an activity.
        ProcessBaseActivity.startIntent(context, intent);
    }
}
