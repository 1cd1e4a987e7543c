package com.lanvavik.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanvavik.launcher.ThemeProvider;
import com.lanvavik.theme.ui.MainActivity;
import com.lanvavik.theme.ui.ThemeActy;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers shared by the tests: the launcher stand-in, starting screens and waiting on the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String LAUNCHER = "com.lanvavik.launcher";
    /** The two preview screens, which each do the same jobs. */
    protected static final List<Class<? extends Activity>> SCREENS =
            List.of(ThemeActy.class, MainActivity.class);

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a launcher package of the given version; with a provider, the stand-in answers
     * its theme calls.
     */
    protected ThemeProvider installLauncher(int versionCode, boolean withProvider) {
        // Only the package name and versionCode are set, the two things getLauncherVersion reads.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = LAUNCHER;
        launcher.versionCode = versionCode;
        // The tests rely on a second install under the same name replacing the version, e.g. 2,
        // then 4, then 2 again.
        shadowOf(app().getPackageManager()).installPackage(launcher);
        // The authority matches ThemeApplier's provider URI. Without a provider, calls to it fail
        // and read as the launcher not reachable.
        return withProvider ? Robolectric.setupContentProvider(ThemeProvider.class, LAUNCHER + ".theme")
                : null;
    }

    protected <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Idling first runs the main-thread work posted since the last check; the limit is 500
        // rounds of 10 ms, about 5 s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected Intent nextStarted() {
        // Takes the oldest started intent not yet taken; null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }
}
