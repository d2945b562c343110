package com.brinerex.forphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.HttpRequest;
import com.brinerex.forphone.request.MakeURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds;
     * background tasks run on real threads.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A deadline of twenty seconds in wall time, not in looper time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Moves the paused main looper on by 20 ms, so delayed posts such as the 750 ms search
            // delay fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Starts the launcher activity, waits until the settings task closes it, then starts the
     * activity it opened.
     */
    public static MainActivity start() {
        // Builds MainActivity from the Intent the splash started, as the system would deliver it.
        return Robolectric.buildActivity(MainActivity.class, splash()).setup().get();
    }

    /** Starts the launcher activity and waits for the settings task to close it; gives what it opened. */
    public static Intent splash() {
        // The Intent comes from the manifest's launcher entry, so a wrong entry fails here.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(SPlashActivity.class, launch).setup();
        // The splash finishes only once the settings are loaded, so this waits for that.
        waitFor("the splash to close", () -> splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** The app's start again, as a new process runs it, after a test changed what it reads. */
    public static void restart() {
        HttpRequest.cleanCache();
        // Runs the Application's start again on the existing object, then goes through the launch
        // path.
        MainApplication.get().onCreate();
        splash();
    }

    /** A count that the stand-in server gives for one item of an answer, e.g. an app's "clicks". */
    public static int count(MakeURL url, String id, String field) {
        try {
            // Its own connection: HttpRequest shares one between threads, and the app's requests run.
            String answer = new String(new URL(url.url()).openStream().readAllBytes(), StandardCharsets.UTF_8);
            // Expects the {"data":[...]} shape. A missing id, or any network or parse error, fails
            // the test.
            JSONArray data = new JSONObject(answer).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (id.equals(data.getJSONObject(i).getString("id"))) {
                    return data.getJSONObject(i).getInt(field);
                }
            }
            throw new AssertionError("no " + id + " in " + data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A list with no adapter yet gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Ringtone) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The list of a pager page: 0 the home list, 1 the search page. */
    public static ListView list(MainActivity activity, int page) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return (ListView) fragment.getView().findViewById(R.id.listsearch_ringtone);
    }
}
