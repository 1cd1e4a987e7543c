/*
 * Builds one SizedThemeSet from the theme properties and the previews asset folder, and keeps it
 * in a static field. init must run before getInstance, which otherwise returns null. Each later
 * init call replaces the instance.
 */
package com.lanvavik.theme;

import android.content.Context;

import com.lanvavik.theme.ThemeSet.ThemeItem;
import com.lanvavik.theme.utils.ThemeProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds this app's theme, read from assets/theme.prop and the pictures in assets/previews.
 */
public class ThemeManager {

    private static ThemeManager sInstance;

    private final SizedThemeSet themeSet;

    private ThemeManager(Context context) {
        ThemeProperties properties = new ThemeProperties(context);
        List<ThemeItem> items = new ArrayList<ThemeItem>();
        try {
            String[] names = context.getAssets().list("previews");
            // Sorting by file name fixes the preview order, for example 01.png, 02.png, 10.png. An
            // IOException leaves the theme without previews.
            Arrays.sort(names);
            for (String name : names) {
                items.add(new ThemeItem(context, "previews/" + name));
            }
        } catch (IOException e) {
        }
        // A value such as "3, 5" becomes {3, 5}, because trim drops the spaces after commas. Any
        // part that is not a number makes parseInt throw.
        String[] versions = properties.getProperty("theme.required_launcher_versions").split(",");
        int[] required = new int[versions.length];
        for (int i = 0; i < versions.length; i++) {
            required[i] = Integer.parseInt(versions[i].trim());
        }
        // The package name serves as the theme id; ThemeApplier compares the launcher's answer
        // against it.
        themeSet = new SizedThemeSet(context.getPackageName(), properties.getProperty("theme.name"),
                properties.getProperty("theme.author"),
                Integer.parseInt(properties.getProperty("theme.version")), items, required);
    }

    /**
     * Called once by the application with its context.
     */
    public static void init(Context context) {
        sInstance = new ThemeManager(context.getApplicationContext());
    }

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public ThemeSet getThemeSet() {
        return themeSet;
    }
}
