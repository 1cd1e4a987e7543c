/*
 * Carries a theme's id, name, author, version and preview list. Each ThemeItem keeps only an asset
 * path and a context, and decodes its picture through them whenever asked.
 */
package com.lanvavik.theme;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A theme: its id, name, author, version and preview pictures.
 */
public class ThemeSet {

    private final String themeId;
    private final String name;
    private final String author;
    private final int version;
    /**
     * The list is stored as passed, not copied, so changes made through the caller's list or
     * getThemeItems show up in this set.
     */
    private final List<ThemeItem> themeItems;

    public ThemeSet(String themeId, String name, String author, int version,
                    List<ThemeItem> themeItems) {
        this.themeId = themeId;
        this.name = name;
        this.author = author;
        this.version = version;
        this.themeItems = themeItems;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getVersion() {
        return version;
    }

    public List<ThemeItem> getThemeItems() {
        return themeItems;
    }

    /**
     * One preview picture, a file in the assets.
     */
    public static class ThemeItem {

        /**
         * Supplies both the assets and the resources; ThemeManager passes the application context.
         */
        private final Context context;
        private final String path;

        public ThemeItem(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        /**
         * Decodes the picture each time it is asked for; null when it cannot be read.
         */
        public Drawable getPreview() {
            InputStream is = null;
            try {
                is = context.getAssets().open(path);
                // decodeStream returns null for data it cannot decode. The drawable then wraps a
                // null bitmap instead of the method returning null.
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
            } catch (IOException e) {
                // Only a failure to open or read the asset gives null.
                return null;
            } finally {
                // The stream is closed whether or not decoding succeeded. An error on close is
                // ignored because the result is already settled.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
