/*
 * Robolectric tests of start-up and navigation. AppRun.splash runs the start flow, which stores
 * the country entry's server, storage, notification server and update time in RingPreferences,
 * points URLBuilder at the server and caches the online ringtones missing from the device.
 * Restarts check the rules for an unknown country, an update time that is not newer and an offline
 * device. The rest checks the home list order, the footer tabs, answers that arrive after the
 * screen closes, and back navigation ending in the exit dialog.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.URLBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Start, its settings, the three lists and back (jobs 1, 2, 3 and 11). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndListsTest {
    /**
     * Expected server addresses for the VN entry and for the fallback "ot" entry.
     */
    private static final String VN_SERVER = "http://vn.api.example/minringtone/rest/";
    private static final String OT_SERVER = "http://api.example/minringtone/rest/";

    private RingPreferences preferences() {
        return RingPreferences.getInstance();
    }

    @Test
    public void startSavesTheCountryEntryAndCachesTheOtRingtonesItLacks() {
        AppRun.splash();
        assertEquals("VN", preferences().getString("setting_country", null));
        assertEquals(VN_SERVER, preferences().getString("setting_domain", null));
        assertEquals("http://storage.example/ringstorage/", preferences().getString("setting_storage", null));
        assertEquals(OT_SERVER, preferences().getString("setting_server_ntf", null));
        // The update time is stored exactly as the country entry gives it.
        assertEquals(Long.valueOf(1764547200000L), preferences().getLong("setting_last_update", 0L));
        assertEquals(30, preferences().getInteger("await_send", 0));
        assertEquals(VN_SERVER, URLBuilder.getInstance().getDomain());
        // Cached ringtones for the saved country: Piano Welcome first, then an online ringtone
        // with id 1001.
        List<Ringtone> cached = Utils.dataOffline(AppRun.context(), true);
        assertEquals("Piano Welcome", cached.get(0).getName());
        assertEquals("1001", cached.get(1).getId());
        assertTrue(cached.get(1).isOnline());
    }

    @Test
    public void settingsRules() {
        AppRun.splash();
        // An unlisted country (the lookup fails, the stored one is kept) takes the "ot" entry.
        preferences().putValue("setting_country", "FR");
        // A stored update time of 1, so the server's time counts as newer and the entry is saved
        // again.
        preferences().putValue("setting_last_update", 1L);
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 1 is used for this restart only; finally puts the old value back for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            AppRun.restart();
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertEquals("ot", preferences().getString("setting_country", null));
        assertEquals(OT_SERVER, URLBuilder.getInstance().getDomain());
        // The ot entry brings its own cached ringtones, so the second one differs from VN's.
        assertEquals("Bird Welcome", Utils.dataOffline(AppRun.context(), true).get(1).getName());

        // A lastUpdate that is not newer keeps the stored server.
        preferences().putValue("setting_domain", "http://kept.api.example/");
        AppRun.restart();
        assertEquals("http://kept.api.example/", preferences().getString("setting_domain", null));
        assertEquals("http://kept.api.example/", URLBuilder.getInstance().getDomain());

        // Offline the stored values are used and nothing is saved.
        shadowOf((ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Values that differ from the server's, so the test can see that the stored ones are used
        // and left unchanged.
        preferences().putValue("setting_domain", "http://stored.api.example/");
        preferences().putValue("setting_last_update", 2L);
        AppRun.restart();
        assertEquals("http://stored.api.example/", URLBuilder.getInstance().getDomain());
        assertEquals(Long.valueOf(2L), preferences().getLong("setting_last_update", 0L));
    }

    @Test
    public void homeListShowsDownloadsNewestFirstThenServerThenBundled() throws Exception {
        // splash returns the intent that the main screen is then built from.
        Intent main = AppRun.splash();
        Set<String> downloads = new HashSet<>();
        // Three download entries stored as Ringtone strings; the third has no file on disk.
        downloads.add(download("1700000000001", "Old Download", true));
        downloads.add(download("1700000000002", "New Download", true));
        downloads.add(download("1700000000003", "Gone Download", false));
        preferences().putStringSet("RINGTONE_CACHE_DATA", downloads);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Downloads come first, the larger id first, then the server-cached ringtones and then the
        // bundled ones. Gone Download is left out.
        assertEquals(List.of("New Download", "Old Download", "Piano Welcome", "Bird Welcome", "Classic Bell",
                "Morning Chime", "Soft Piano"), AppRun.names(AppRun.list(activity, 0)));
        // The entry whose file is missing is also removed from the stored set.
        assertEquals(2, preferences().getStringSet("RINGTONE_CACHE_DATA").size());
    }

    /**
     * Makes a download entry whose file is named after its id; with withFile false no file is
     * created.
     */
    private static String download(String id, String name, boolean withFile) throws Exception {
        File file = new File(AppRun.context().getFilesDir(), id + ".mp3");
        if (withFile) {
            new FileOutputStream(file).close();
        }
        return new Ringtone(id, name, file.getPath()).toString();
    }

    @Test
    public void footerTabsListTheServersTopListsAndHighlightTheTab() {
        MainActivity activity = AppRun.start();
        ListView list = AppRun.list(activity, 0);
        activity.findViewById(R.id.new_ring_action).performClick();
        AppRun.waitFor("top new", () -> AppRun.names(list).indexOf("Bird Song") == 0);
        // The selected tab's highlight view turns white, and the home one has color 0.
        assertEquals(activity.getResources().getColor(R.color.white), color(activity, R.id.new_ring_action_sl));
        assertEquals(0, color(activity, R.id.home_action_sl));

        // Tapping a tab's highlight view switches the list too.
        activity.findViewById(R.id.down_action_sl).performClick();
        AppRun.waitFor("top downloads", () -> AppRun.names(list).indexOf("Classic Phone") == 0);

        activity.findViewById(R.id.home_action).performClick();
        AppRun.waitFor("home list", () -> AppRun.names(list).contains("Classic Bell"));
    }

    @Test
    public void listsThatArriveAfterTheScreenIsClosedAreDropped() throws Exception {
        // The screen is destroyed right after asking for the top-new list. The sleep and looper
        // pass let the answer arrive, and the test passes if handling it throws nothing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppRun.splash()).setup();
        controller.get().findViewById(R.id.new_ring_action).performClick();
        controller.pause().stop().destroy();
        Thread.sleep(500); // time for the answers
        AppRun.waitFor("the main looper", () -> true);
    }

    /**
     * Reads the background color of a view whose background must be a ColorDrawable.
     */
    private static int color(MainActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void backReturnsFromSearchAndMoreAppsThenOffersTheExitDialog() {
        MainActivity activity = AppRun.start();
        activity.findViewById(R.id.button_search_top).performClick();
        // The search page is page 1, and the footer hides while it shows.
        assertEquals(1, activity.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_footer).getVisibility());
        activity.onBackPressed();
        assertEquals(0, activity.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_footer).getVisibility());

        activity.findViewById(R.id.moreapp_action).performClick();
        // More apps is page 2, and back returns from it to page 0.
        assertEquals(2, activity.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, activity.getCurrentItem());

        // Back on the home page shows the exit dialog, which has a yes button.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null);
    }
}
