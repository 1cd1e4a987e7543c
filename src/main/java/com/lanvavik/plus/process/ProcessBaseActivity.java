package com.lanvavik.plus.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanvavik.theme.inject.view.ViewInjector;

/**
 * Base of the app's activities: injects the subclass's layout, views and click handlers, and
 * counts the events that the screens log.
 */
public class ProcessBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, so a subclass has its views once its own onCreate has called
        // super.
        ViewInjector.inject(this, this, ProcessBaseActivity.class);
    }

    /**
     * A context that is not an activity starts the activity as a new task.
     */
    public static void startIntent(Context context, Intent intent) {
        // Android refuses to start an activity from a non-activity context without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Counts the event in the app's preferences "events", keyed by its id.
     */
    public static void logEvent(Context context, int eventId) {
        SharedPreferences prefs = context.getSharedPreferences("events", Context.MODE_PRIVATE);
        String key = String.valueOf(eventId);
        // A missing key counts from 0, so the first event stores 1; apply writes to disk in the
        // background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
