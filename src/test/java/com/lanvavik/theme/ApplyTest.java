/*
 * Presses the apply button on both preview screens against launcher packages of version 2, 4 or 6,
 * with or without the launcher's provider. Each test checks which dialog or screen appears, what
 * is started or broadcast, what theme the provider reports as current, and how often each event id
 * was counted in the "events" preferences. Each loop runs identical checks on ThemeActy and
 * MainActivity, so counters and provider state carry over from the first screen to the second.
 */
package com.lanvavik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.launcher.ThemeProvider;
import com.lanvavik.theme.cartoon.party.R;
import com.lanvavik.theme.dialog.BottomDialog;
import com.lanvavik.theme.ui.LauncherIntroductionActy;
import com.lanvavik.theme.ui.MainActivity;
import com.lanvavik.theme.ui.ThemeActy;
import com.lanvavik.theme.widget.LoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends AppTestCase {

    /**
     * This download page is opened when no store app resolves market links.
     */
    private static final String WEB_PAGE = "http://localhost:18642/getLauncherFromBooster.php";
    private static final String APPLIED = LAUNCHER + ".action.THEME_APPLIED";

    @Test
    public void withoutLauncherTheScreensLeadToItsDownload() {
        ThemeActy themeActy = open(ThemeActy.class);
        themeActy.findViewById(R.id.apply_theme).performClick();
        assertEquals(LauncherIntroductionActy.class.getName(), nextStarted().getComponent().getClassName());
        ((ViewPager) themeActy.findViewById(R.id.viewpager)).getChildAt(0).performClick();
        assertEquals(LauncherIntroductionActy.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, eventCount(1007));
        assertEquals(1, eventCount(1008));
        assertEquals(1, eventCount(1010));

        open(MainActivity.class).findViewById(R.id.apply_theme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomDialog && dialog.isShowing());
        // A hidden btn_right means the upgrade is the only choice.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_right).getVisibility());
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals(Uri.parse(WEB_PAGE), nextStarted().getData());
        assertFalse(dialog.isShowing());
        // 1007 reaches 2 because the MainActivity click counts it again.
        assertEquals(2, eventCount(1007));
        assertEquals(1, eventCount(1001));
        assertEquals(1, eventCount(1002));
    }

    @Test
    public void launcherIntroductionOpensTheStoreAndCloses() {
        // A resolver for the market link makes UpgradeLauncher choose the store over the web page.
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LAUNCHER)),
                "store");

        Activity intro = open(LauncherIntroductionActy.class);
        intro.findViewById(R.id.m_launcher_introduction_btn_install).performClick();
        assertEquals("market://details?id=" + LAUNCHER, nextStarted().getDataString());
        assertTrue(intro.isFinishing());
        assertEquals(1, eventCount(1009));

        intro = open(LauncherIntroductionActy.class);
        intro.findViewById(R.id.m_launcher_introduction_btn_close).performClick();
        assertTrue(intro.isFinishing());
        // nextStarted gives null when closing started nothing.
        assertNull(nextStarted());
    }

    @Test
    public void tooOldLauncherOffersOnlyTheUpgrade() {
        // With version 2, the dialog offers only the upgrade on each screen.
        ThemeProvider launcher = installLauncher(2, true);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            activity.findViewById(R.id.apply_theme).performClick();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_right).getVisibility());
            dialog.findViewById(R.id.btn_left).performClick();
            assertEquals(Uri.parse(WEB_PAGE), nextStarted().getData());
            assertFalse(dialog.isShowing());
            assertNull(currentTheme(launcher));

            // Registering version 4 makes the next click show btn_right. Version 2 is then
            // restored for the next screen.
            installLauncher(4, false);
            activity.findViewById(R.id.apply_theme).performClick();
            assertEquals(View.VISIBLE,
                    ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).getVisibility());
            installLauncher(2, false);
        }
        // 1004 is counted once per screen, so two.
        assertEquals(2, eventCount(1004));
    }

    @Test
    public void olderThanTheThemeLauncherCanApplyAnywayOrClose() throws Exception {
        ThemeProvider launcher = installLauncher(4, true);
        for (Class<? extends Activity> screen : SCREENS) {
            launcher.call("apply_theme", null, null);
            Activity activity = open(screen);
            activity.findViewById(R.id.apply_theme).performClick();

            Dialog dialog = ShadowDialog.getLatestDialog();
            // btn_close dismisses the dialog without starting anything or finishing the screen.
            dialog.findViewById(R.id.btn_close).performClick();
            assertFalse(dialog.isShowing());
            assertNull(nextStarted());
            assertFalse(activity.isFinishing());

            activity.findViewById(R.id.apply_theme).performClick();
            // The same dialog instance is shown again on the second click.
            assertTrue(dialog.isShowing());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_right).getVisibility());
            dialog.findViewById(R.id.btn_right).performClick();
            // The screen finishes only after applying completes, so the test polls the main looper
            // instead of asserting at once.
            waitFor(activity::isFinishing);
            assertEquals(app().getPackageName(), currentTheme(launcher));
        }
        assertEquals(2, eventCount(1005));
    }

    @Test
    public void newEnoughLauncherAppliesThroughItsProvider() throws Exception {
        ThemeProvider launcher = installLauncher(6, true);
        for (Class<? extends Activity> screen : SCREENS) {
            launcher.call("apply_theme", null, null);
            // Clearing earlier broadcasts makes the size check of 1 count only this screen's
            // THEME_APPLIED.
            shadowOf(app()).clearBroadcastIntents();
            Activity activity = open(screen);
            activity.findViewById(R.id.apply_theme).performClick();
            // With version 6 and a provider, a LoadingDialog appears, then the toast, the current
            // theme and the broadcast carrying theme_id follow.
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);

            waitFor(activity::isFinishing);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Theme applied", ShadowToast.getTextOfLatestToast());
            assertEquals(app().getPackageName(), currentTheme(launcher));
            assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
            Intent told = shadowOf(app()).getBroadcastIntents().get(0);
            assertEquals(APPLIED, told.getAction());
            assertEquals(app().getPackageName(), told.getStringExtra("theme_id"));
        }
    }

    @Test
    public void silentLauncherLeavesTheScreenUsable() throws Exception {
        // With no provider registered, callProvider returns null and apply gives 0. Each attempt
        // then shows a dialog and a failure toast, and the screen stays open.
        installLauncher(6, false);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            for (int attempt = 0; attempt < 2; attempt++) {
                // Resetting makes waitFor see only this attempt's toast.
                ShadowToast.reset();
                activity.findViewById(R.id.apply_theme).performClick();
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals("Could not apply Cartoon Party", ShadowToast.getTextOfLatestToast());
                assertFalse(activity.isFinishing());
            }
        }
        // Two screens times two attempts gives 4.
        assertEquals(4, eventCount(601));
    }

    @Test
    public void directApplyStartsTheLauncherActivity() {
        installLauncher(6, true);
        // Resolving the APPLY_THEME intent makes canApplyDirectly true. The click then starts the
        // launcher activity with theme_id and finishes the screen.
        resolve(new Intent(LAUNCHER + ".action.APPLY_THEME").setPackage(LAUNCHER), LAUNCHER);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            activity.findViewById(R.id.apply_theme).performClick();
            Intent started = nextStarted();
            assertEquals(LAUNCHER + ".action.APPLY_THEME", started.getAction());
            assertEquals(app().getPackageName(), started.getStringExtra("theme_id"));
            assertTrue(activity.isFinishing());
        }
        assertEquals(2, eventCount(1006));
    }

    @Test
    public void themeInUseShowsOnTheButtonAndIsToldOnLeaving() {
        ThemeProvider launcher = installLauncher(6, true);
        // Passing this package name makes the provider report this theme as current, so the button
        // reads "In use".
        launcher.call("apply_theme", app().getPackageName(), null);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            assertEquals("In use", buttonText(activity));
            activity.finish();
            // Finishing a screen whose theme is in use sends THEME_APPLIED.
            assertEquals(APPLIED, shadowOf(app()).getBroadcastIntents().get(0).getAction());
            shadowOf(app()).clearBroadcastIntents();
        }

        Activity themeActy = open(ThemeActy.class);
        Activity mainActivity = open(MainActivity.class);
        // Deleting the package and then broadcasting PACKAGE_REMOVED, with an idle to deliver it,
        // resets the button on both open screens to "Apply".
        shadowOf(app().getPackageManager()).deletePackage(LAUNCHER);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + LAUNCHER)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Apply", buttonText(themeActy));
        assertEquals("Apply", buttonText(mainActivity));
    }

    /**
     * Registers one made-up activity, named after the package, as the answer to the intent.
     */
    private void resolve(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Target";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private String buttonText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.apply_theme)).getText().toString();
    }

    private String currentTheme(ThemeProvider launcher) {
        return launcher.call("get_current_theme", null, null).getString("theme_id");
    }

    /**
     * Reads the "events" preferences that logEvent writes; 0 when the id was never counted. Mode 0
     * is MODE_PRIVATE.
     */
    private int eventCount(int eventId) {
        return app().getSharedPreferences("events", 0).getInt(String.valueOf(eventId), 0);
    }
}
