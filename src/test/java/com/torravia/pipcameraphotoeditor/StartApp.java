/*
 * Finds the launcher activity the way the system would, from the package manager's launch intent,
 * starts it under Robolectric and writes the visible text of its window to standard output. There
 * are no assertions, so the test fails only when something throws.
 */
package com.torravia.pipcameraphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: launches the app's MAIN/LAUNCHER activity in Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Idling the main looper runs work posted during startup before the views are read.
        ShadowLooper.idleMainLooper();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen up: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Buttons extend TextView, so they are printed too. isShown also checks every ancestor, so
        // text under a hidden parent is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Walks the tree depth first, so output follows child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
