/*
 * Robolectric tests that drive the home list of the main screen to check playback. Tapping a row's
 * name starts, pauses or resumes the shared ThePlayer, and the row's status icon, its progress bar
 * and its Ringtone's status string follow. Before each test the player singleton is cleared by
 * reflection. The shadow media player gets a provider that records every DataSource it is asked
 * for and reports a 60-second track, so tests can assert which source each kind of path became.
 * Other tests count interstitial requests, simulate a ringing call and check the offline Wi-Fi
 * dialog.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.ui.DialogWifiSetting;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 4 and the offline half of job 7: play and pause. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Every DataSource the shadow media player was asked to prepare, in order. It stays empty if
     * no playback ever started, which the offline test relies on.
     */
    private final List<DataSource> sources = new ArrayList<>();
    private MainActivity activity;
    private ListView list;

    @Before
    public void startApp() throws Exception {
        // A new process's player: the one of an earlier test holds that test's media player.
        Field player = ThePlayer.class.getDeclaredField("instances");
        player.setAccessible(true);
        // The first null is the target object, which a static field ignores.
        player.set(null, null);
        // Each file descriptor is mapped to "fd@" plus its offset, so two descriptors of the same
        // asset give equal DataSource keys. This lets the asset case below match with contains.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            // MediaInfo takes a duration of 60000 ms and a preparation delay of 0. The test below
            // expects a progress bar maximum of 60, so the bar counts seconds.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        activity = AppRun.start();
        // Page 0 is the home list.
        list = AppRun.list(activity, 0);
    }

    /**
     * Builds a new view for the row whose displayed name matches, with a null convertView. indexOf
     * returns -1 for an absent name, so the name must already be in the list.
     */
    private View row(String name) {
        return list.getAdapter().getView(AppRun.names(list).indexOf(name), null, list);
    }

    private Ringtone item(String name) {
        return (Ringtone) list.getAdapter().getItem(AppRun.names(list).indexOf(name));
    }

    /**
     * getCreatedFromResId gives the drawable resource the icon background was loaded from, so
     * icons can be compared by R.drawable id.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon_list_ringtone_status)).getBackground()).getCreatedFromResId();
    }

    /**
     * Taps the row's name and waits until its Ringtone reports "playing", because preparing
     * finishes later, on the looper.
     */
    private void play(String name) {
        row(name).findViewById(R.id.ringtone_list_name).performClick();
        AppRun.waitFor(name + " playing", () -> "playing".equals(item(name).getStatus()));
    }

    @Test
    public void tappingRowsPlaysPausesResumesAndSwitchesWithIconAndProgress() {
        View bell = row("Classic Bell");
        bell.findViewById(R.id.ringtone_list_name).performClick();
        ThePlayer player = ThePlayer.getInstances();
        // Waits for both the player state and the icon, which change after preparing rather than
        // on the click itself.
        AppRun.waitFor("the playing icon", () -> player.isPlaying() && icon(bell) == R.drawable.icon_playing);
        ProgressBar progress = bell.findViewById(R.id.progressBarTimeRingDetail);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(60, progress.getMax());
        // No row is marked as loading once the track plays.
        assertEquals(-1, (int) player.getIndexLoading());

        // Tapping the status icon pauses. Tapping the name again resumes at once, with no wait, so
        // it does not prepare the track again.
        bell.findViewById(R.id.icon_list_ringtone_status).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.icon_pause, icon(bell));
        bell.findViewById(R.id.ringtone_list_name).performClick();
        assertTrue(player.isPlaying());

        // A freshly built view of the same row shows the playing icon, so the icon follows the
        // item's state rather than the view that was clicked.
        View again = row("Classic Bell");
        assertEquals(R.drawable.icon_playing, icon(again));
        // Starting another row resets the first one: normal icon, hidden progress bar and status
        // "stop".
        play("Soft Piano");
        assertEquals(R.drawable.icon_normal, icon(again));
        assertEquals(View.INVISIBLE, ((ProgressBar) again.findViewById(R.id.progressBarTimeRingDetail)).getVisibility());
        assertEquals("stop", item("Classic Bell").getStatus());
    }

    @Test
    public void eachKindOfPathPlaysFromItsSource() throws Exception {
        Context context = AppRun.context();
        File local = new File(context.getFilesDir(), "local.mp3");
        new FileOutputStream(local).close();
        AssetFileDescriptor asset = context.getAssets().openFd("audio/soft_piano.mp3");
        // Each case pairs a Ringtone with the DataSource its url must produce. An asset url
        // becomes the asset's file descriptor, and "cache:" becomes a file from Utils.fileMp3. A
        // relative online path is joined to the storage address, and a plain file path becomes a
        // uri.
        Object[][] cases = {
            {new Ringtone("1", "Soft Piano", "file:///android_asset/audio/soft_piano.mp3"),
                DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength())},
            {new Ringtone("2", "Cached", "cache:cached.mp3"),
                DataSource.toDataSource(context, Uri.parse(Utils.fileMp3(context, "cached.mp3").getPath()))},
            {Ringtone.newRingtone("Online", "mp3/piano_a.mp3"),
                DataSource.toDataSource("http://storage.example/ringstorage/mp3/piano_a.mp3")},
            {new Ringtone("4", "Local", local.getPath()), DataSource.toDataSource(context, Uri.parse(local.getPath()))}};
        // ThePlayer.getInstances() is called once, so all four cases reuse the one player.
        ThePlayer player = ThePlayer.getInstances();
        for (Object[] kind : cases) {
            Ringtone ringtone = (Ringtone) kind[0];
            // reset clears the previous case's media player before the next source is set.
            player.reset();
            // Long.valueOf needs a numeric id, so every case, including the one newRingtone
            // builds, must carry one.
            player.setCurrentPos(Long.valueOf(ringtone.getId()));
            player.play(ringtone, activity, null, null);
            // Waits until the recorded sources hold the expected one; DataSource equality goes by
            // its key.
            AppRun.waitFor(ringtone.getUrl(), () -> sources.contains(kind[1]));
        }
    }

    /** Counts the interstitials that the app asks to show. */
    static class CountingAd extends InterstitialAd {
        /**
         * Number of show() calls so far; show() only counts and never displays anything.
         */
        int shows;

        CountingAd(Context context) {
            super(context);
        }

        @Override
        public void show() {
            shows++;
        }
    }

    @Test
    public void everySixthStartedPlayAsksForAnInterstitialAndPauseResumeIsNoPlay() throws Exception {
        // Planted by reflection in the application's mInterstitialAd field, so the app's own calls
        // to show() land here.
        CountingAd ad = new CountingAd(activity);
        Field field = MainApplication.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        field.set(MainApplication.get(), ad);
        String[] names = {"Classic Bell", "Soft Piano"};
        // plays % 2 alternates the rows (play 1 is Soft Piano, play 2 is Classic Bell), so each
        // play starts a different track.
        for (int plays = 1; plays <= 6; plays++) {
            play(names[plays % 2]);
            // A pause followed by a resume between the fifth and sixth plays must not count as a
            // play.
            if (plays == 5) {
                ThePlayer.getInstances().pauseResume();
                ThePlayer.getInstances().pauseResume();
            }
            // The condition is always true; waitFor is used only for its pass over the main
            // looper, so posted work runs before counting.
            AppRun.waitFor("the main looper", () -> true);
            // Expects no show for plays 1 to 5 and exactly one after play 6.
            assertEquals("after play " + plays, plays == 6 ? 1 : 0, ad.shows);
        }
    }

    @Test
    public void incomingCallPausesPlayback() {
        play("Classic Bell");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state to ringing notifies the phone state listener the main screen
        // registered.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(ThePlayer.getInstances().isPlaying());
        assertEquals("pause", item("Classic Bell").getStatus());

        // A closed main screen no longer listens.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void offlineOnlineRingtoneOpensTheWifiDialog() {
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Piano Welcome is an online ringtone, so this tap opens DialogWifiSetting instead of
        // playing.
        row("Piano Welcome").findViewById(R.id.ringtone_list_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogWifiSetting && dialog.isShowing());
        // OK starts the system Wi-Fi settings screen and closes the dialog.
        dialog.findViewById(R.id.dlog_connect_btn_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Cancel closes the dialog and starts no activity. The empty source list shows that
        // neither tap reached the media player.
        row("Bird Welcome").findViewById(R.id.ringtone_list_name).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dlog_connect_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(sources.isEmpty());
    }
}
