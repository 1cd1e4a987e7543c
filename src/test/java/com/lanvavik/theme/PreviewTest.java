/*
 * Robolectric tests for the theme preview screens. Each test opens an activity, waits until its
 * pager's pages show decoded bitmaps, then checks the page count, the page width and the indicator
 * dots. The launcher test also checks that selecting page 1 makes the second dot visible. The
 * single-preview test trims the shared ThemeManager item list before opening any screen, so every
 * screen it opens reads the shortened list.
 */
package com.lanvavik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.theme.cartoon.party.R;
import com.lanvavik.theme.ui.MainActivity;
import com.lanvavik.theme.ui.ThemeActy;
import com.lanvavik.theme.widget.IndicatorView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreviewTest extends AppTestCase {

    @Test
    public void launcherActivityShowsThreePreviewsAndMovesTheDot() throws Exception {
        // Resolving the app's own launch intent checks which activity the manifest makes the
        // launcher entry.
        Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(ThemeActy.class.getName(), start.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ThemeActy.class, start).setup().get();

        ViewPager pager = assertPreviewsShown(activity, 3);
        // A page width below 1 lets a neighbouring preview show at the edge; with a single page it
        // must be exactly 1.
        assertTrue(pager.getAdapter().getPageWidth(0) < 1f);
        IndicatorView indicator = (IndicatorView) activity.findViewById(R.id.indicator_view);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(3, indicator.getChildCount());
        assertEquals(View.VISIBLE, indicator.getChildAt(0).getVisibility());
        // Only the dot for the selected page is visible, so page 0 shows the first dot and hides
        // the second.
        assertEquals(View.INVISIBLE, indicator.getChildAt(1).getVisibility());

        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, indicator.getChildAt(1).getVisibility());
    }

    @Test
    public void mainActivityShowsPreviewsAuthorAndVersion() throws Exception {
        Activity activity = open(MainActivity.class);

        assertPreviewsShown(activity, 3);
        assertEquals("Author: Theme Studio",
                ((TextView) activity.findViewById(R.id.author)).getText().toString());
        assertEquals("Version 5", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void singlePreviewHidesTheIndicatorAndFillsTheWidth() throws Exception {
        List<ThemeSet.ThemeItem> items = ThemeManager.getInstance().getThemeSet().getThemeItems();
        // Clearing the sublist removes every item but the first from the live list in place, so at
        // least one item must exist.
        items.subList(1, items.size()).clear();

        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            ViewPager pager = assertPreviewsShown(activity, 1);
            assertEquals(1f, pager.getAdapter().getPageWidth(0), 0f);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator_view).getVisibility());
        }
    }

    /**
     * Waits until every page shows its decoded picture.
     */
    private ViewPager assertPreviewsShown(Activity activity, int pages) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitFor(() -> {
            // Fewer children than pages means not all pages are laid out yet, so the wait keeps
            // polling.
            if (pager.getChildCount() < pages) {
                return false;
            }
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable drawable = ((ImageView) pager.getChildAt(i)).getDrawable();
                // Each child must be an ImageView holding a BitmapDrawable; a null bitmap means
                // decoding has not finished.
                if (((BitmapDrawable) drawable).getBitmap() == null) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(pages, pager.getAdapter().getCount());
        return pager;
    }
}
