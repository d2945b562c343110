package com.brinerex.forphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android does under Robolectric: from the manifest's launcher, with the settings
 * task and the stand-in server (stubs/server) answering.
 */
public final class AppRun {

    private AppRun() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; background tasks run on real threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the launcher activity, then the activity it opens, and waits for the splash to close. */
    public static MainActivity start() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(SPlashActivity.class, launch).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("the splash to close", () -> splash.get().isFinishing());
        return main;
    }

    public static ListView homeList(MainActivity activity) {
        return (ListView) activity.getViewPagerMain().getChildAt(0).findViewById(R.id.listsearch_ringtone);
    }
}
