/*
 * Stand-in for the maker's common library, which no registry serves: just the member that the
 * screens call.
 */
package org.interlaken.common.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

    /**
     * A string from the app's default shared preferences, or the default given.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
