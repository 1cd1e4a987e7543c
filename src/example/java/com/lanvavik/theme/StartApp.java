/*
 * Runs the whole app under Robolectric so its start can be checked by hand. The config server
 * comes up first, on the port of the app's request URL, and a launcher package is registered only
 * when -Dlauncher.version is set. The activity that the manifest names as launcher is then built.
 * The main looper is idled until some ImageView holds a decoded bitmap, the visible texts are
 * printed, and the laid-out decor view is drawn into a PNG.
 */
package com.lanvavik.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.theme.utils.ThemeProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.config.remote.ConfigServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. This runs the config stand-in, installs the
 * launcher stand-in (AppTestCase's helper) when -Dlauncher.version is given, opens the activity
 * that the manifest names as launcher, waits for the previews, prints the texts on screen and
 * writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context context = app();
        ConfigServer server = new ConfigServer(
                new URL(new ThemeProperties(context).getRequestUrl()).getPort());
        server.start();
        // Without the property no launcher package exists, and the screen behaves as if the
        // launcher were absent. A value that is not a whole number makes parseInt throw.
        String launcherVersion = System.getProperty("launcher.version");
        if (launcherVersion != null) {
            installLauncher(Integer.parseInt(launcherVersion), true);
            System.out.println("Launcher stand-in installed, version " + launcherVersion);
        }

        // getLaunchIntentForPackage returns null when no activity has the launcher filter, and
        // getComponent would then throw.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the decor view is laid out and has a
        // size before it is drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // waitFor idles the main looper and polls up to 500 times, 10 ms apart, then fails with
        // "timed out".
        waitFor(() -> previewShown(root));
        printTexts(root);

        // Both sizes come from the layout done in setup. createBitmap throws if either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode gives the canvas real pixels to draw into.
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first and stops at the first ImageView whose BitmapDrawable holds a
     * non-null bitmap. ThemeItem can build a BitmapDrawable around a failed decode, which is why
     * the bitmap itself is checked.
     */
    private static boolean previewShown(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (previewShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Visits every view depth first, in child order. isShown also requires every ancestor to be
     * visible, and buttons are printed too because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("On screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
