/*
 * Stand-in for the launcher's theme provider. The launcher is a host program that is not here;
 * this keeps its current theme id and answers the two calls that the theme app makes.
 */
package com.lanvavik.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class ThemeProvider extends ContentProvider {

    private String currentThemeId;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle answer = new Bundle();
        if ("get_current_theme".equals(method)) {
            answer.putString("theme_id", currentThemeId);
        } else if ("apply_theme".equals(method)) {
            currentThemeId = arg;
            answer.putInt("result", 1);
        } else {
            return null;
        }
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
