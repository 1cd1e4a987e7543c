package com.lanvavik.theme;

import java.util.List;

/**
 * A theme that also names the launcher versions it needs; the first is the oldest one it runs on.
 */
public class SizedThemeSet extends ThemeSet {

    /**
     * Kept as passed; ThemeManager fills it in the order listed in
     * theme.required_launcher_versions.
     */
    private final int[] requiredLauncherVersions;

    public SizedThemeSet(String themeId, String name, String author, int version,
                         List<ThemeItem> themeItems, int[] requiredLauncherVersions) {
        super(themeId, name, author, version, themeItems);
        this.requiredLauncherVersions = requiredLauncherVersions;
    }

    /**
     * The stored array itself; changing it changes this theme.
     */
    public int[] getRequiredLauncherVersions() {
        return requiredLauncherVersions;
    }
}
