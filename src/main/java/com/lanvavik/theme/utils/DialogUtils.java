package com.lanvavik.theme.utils;

import android.app.Dialog;

/**
 * Shows and dismisses dialogs, doing nothing for null or for a dialog already in that state.
 */
public class DialogUtils {

    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Dialog dialog) {
        // A dialog already closed, e.g. by its own button, is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
