/*
 * Robolectric tests of the dialog that a row's set button (btn_click) opens. The call, SMS and
 * alarm actions copy the audio to a named file, insert it in the media store and make it the
 * system default of that type; an online ringtone is fetched first. The contact action goes
 * through ChooseContactActivity, and the download action saves an online ringtone to the app's
 * download list. With the media-store provider unregistered, the shadow content resolver only
 * records inserts and updates, and the tests read back the path, uri and contact ringtone from
 * those records. Failures must give an error toast and leave the server's download count
 * unchanged.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.brinerex.forphone.contact.ChooseContactActivity;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.URLBuilder;
import com.brinerex.forphone.ui.DialogWifiSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Job 6 and the set-button half of job 7: the set-ringtone dialog. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void startApp() {
        // The host's fake media store refuses a file path (_data) as Android 10+ does for apps of
        // API 29 and up; this app targets 23, whose writes the device takes: record them instead.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // The copies made by the set actions go to external storage, which the code must find
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = AppRun.start();
        list = AppRun.list(activity, 0);
    }

    /**
     * Records every insert and update the app sends through the activity's content resolver.
     */
    private ShadowContentResolver resolver() {
        return shadowOf(activity.getContentResolver());
    }

    /** Taps the set button of a row of the home list, or of the tab the test moved to. */
    private Dialog openDialog(String name) {
        // Tab lists load later, so this waits for the row before building its view and tapping its
        // set button.
        AppRun.waitFor(name, () -> AppRun.names(list).contains(name));
        View row = list.getAdapter().getView(AppRun.names(list).indexOf(name), null, list);
        row.findViewById(R.id.btn_click).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void waitForToast(String text) {
        AppRun.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void callSmsAndAlarmCopyTheFileAndMakeItTheDefault() {
        // Each row holds the dialog button id, the RingtoneManager type, the success toast and the
        // folder name, which appears in lower case in the copy's file name.
        Object[][] actions = {
            {R.id.text_set_call, RingtoneManager.TYPE_RINGTONE, "Set as the call ringtone", "Ringtones"},
            {R.id.text_set_sms, RingtoneManager.TYPE_NOTIFICATION, "Set as the notification sound", "notifications"},
            {R.id.text_set_alarm, RingtoneManager.TYPE_ALARM, "Set as the alarm sound", "alarms"}};
        for (Object[] action : actions) {
            // The dialog is reopened each round because a tapped action closes it.
            Dialog dialog = openDialog("Classic Bell");
            // A ringtone that is already local offers no download action.
            assertEquals(View.GONE, dialog.findViewById(R.id.text_set_download).getVisibility());
            dialog.findViewById((Integer) action[0]).performClick();
            assertFalse(dialog.isShowing());
            waitForToast((String) action[2]);
            List<ShadowContentResolver.InsertStatement> inserts = resolver().getInsertStatements();
            // The last insert is the one this round made.
            ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
            // The copy's path is read from the DATA column of the insert.
            File copy = new File(insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            assertEquals("tp_" + ((String) action[3]).toLowerCase() + "classic_bell.mp3ll.mp3", copy.getName());
            // The copy must hold data, not just exist.
            assertTrue(copy.length() > 0);
            String set = RingtoneManager.getActualDefaultRingtoneUri(activity, (Integer) action[1]).toString();
            // The default uri of that type is one path segment below the uri the insert went to.
            assertEquals(insert.getUri().toString(), set.substring(0, set.lastIndexOf('/')));
        }
    }

    @Test
    public void onlineRingtoneIsFetchedSetAndThenReportedDownloaded() {
        // Opens the top-downloads tab, where Classic Phone is listed.
        activity.findViewById(R.id.down_action).performClick();
        // Reads the server's downloads count for ringtone 125 before the set, so the final check
        // is relative.
        int downloads = AppRun.count(URLBuilder.getInstance().topdown(), "125", "downloads");
        openDialog("Classic Phone").findViewById(R.id.text_set_call).performClick();
        waitForToast("Set as the call ringtone");
        List<ShadowContentResolver.InsertStatement> inserts = resolver().getInsertStatements();
        File copy = new File(inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("tp_ringtones_b.mp3", copy.getName());
        // The copy has the same length as the file on the stub server, so the whole file was
        // fetched.
        assertEquals(new File("stubs/server/data/storage.example/ringstorage/mp3/piano_b.mp3").length(), copy.length());
        // Setting an online ringtone raises the server's download count by exactly one.
        AppRun.waitFor("the download callback", () -> AppRun.count(URLBuilder.getInstance().topdown(), "125", "downloads") == downloads + 1);
    }

    @Test
    public void downloadSavesTheRingtoneAndListsItFirstOnTheHomeList() {
        // On the top-new tab, Bird Song is online, so its dialog shows the download action.
        activity.findViewById(R.id.new_ring_action).performClick();
        Dialog dialog = openDialog("Bird Song");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_set_download).getVisibility());
        dialog.findViewById(R.id.text_set_download).performClick();
        waitForToast("Downloaded");
        // The saved entry comes first, is no longer online and has its file in a folder named
        // Download.
        List<Ringtone> downloads = Utils.dataDownloaded();
        assertEquals("Bird Song", downloads.get(0).getName());
        assertFalse(downloads.get(0).isOnline());
        assertEquals("Download", new File(downloads.get(0).getUrl()).getParentFile().getName());

        // A download from the search page reloads the home list at once.
        activity.findViewById(R.id.home_action).performClick();
        activity.findViewById(R.id.button_search_top).performClick();
        activity.doSearchListener("marimba");
        ListView search = AppRun.list(activity, 1);
        AppRun.waitFor("the search", () -> AppRun.names(search).contains("Marimba Bird"));
        // Row 0 of the search results is the Marimba Bird ringtone waited for above.
        search.getAdapter().getView(0, null, search).findViewById(R.id.btn_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_set_download).performClick();
        // Marimba Bird moves to the top of the home list, ahead of the earlier download.
        AppRun.waitFor("the home list", () -> AppRun.names(list).indexOf("Marimba Bird") == 0);
        assertEquals("Bird Song", AppRun.names(list).get(1));
    }

    @Test
    public void contactGetsTheRingtoneOrNothingWhenThePickIsCancelled() {
        openDialog("Classic Bell").findViewById(R.id.text_set_contact).performClick();
        // The contact action starts ChooseContactActivity for a result. The intent's data uri is
        // what must end up as the contact's ringtone.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseContactActivity.class.getName(), edit.getComponent().getClassName());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");

        // A chooser built from the same intent starts a contact pick at once.
        ActivityController<ChooseContactActivity> chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup();
        Intent pick = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An OK result with contact 7 updates that contact's CUSTOM_RINGTONE, shows a toast and
        // finishes the chooser.
        shadowOf(chooser.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = resolver().getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(edit.getData().toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Set as the contact's ringtone", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.get().isFinishing());

        chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup();
        pick = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
        // A cancelled pick adds no update but still finishes the chooser.
        shadowOf(chooser.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, resolver().getUpdateStatements().size());
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void aFileThatCannotBeHadGivesTheErrorToastAndNoCallback() throws Exception {
        // The dialog is opened directly with a Ringtone whose file was never created, so the copy
        // cannot be made.
        Message message = Message.obtain();
        message.obj = new Ringtone("9", "Gone", new File(activity.getFilesDir(), "gone.mp3").getPath());
        SetRingtoneDialog.showFileSaveDialog(activity, activity.getResources(), message);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_set_alarm).performClick();
        assertEquals("Could not set the alarm sound", ShadowToast.getTextOfLatestToast());

        int downloads = AppRun.count(URLBuilder.getInstance().topdown(), "125", "downloads");
        message = Message.obtain();
        // An online ringtone with id 125 and a relative mp3 path that does not resolve to any
        // file.
        message.obj = new Ringtone("125", "Missing", "mp3/missing.mp3").online(true);
        SetRingtoneDialog.showFileSaveDialog(activity, activity.getResources(), message);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_set_call).performClick();
        // The sleep and the looper pass give the failed fetch time to report, before the checks
        // that no toast, no download callback and no file followed.
        Thread.sleep(2000);
        AppRun.waitFor("the main looper", () -> true);
        assertEquals("Could not set the alarm sound", ShadowToast.getTextOfLatestToast());
        assertEquals(downloads, AppRun.count(URLBuilder.getInstance().topdown(), "125", "downloads"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Ringtones/tp_ringtonesng.mp3").exists());
    }

    @Test
    public void offlineTheSetButtonOfAnOnlineRingtoneOpensTheWifiDialog() {
        // With no network, an online row's set button opens the Wi-Fi dialog, while a local row
        // still gets the set dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(openDialog("Piano Welcome") instanceof DialogWifiSetting);
        assertFalse(openDialog("Classic Bell") instanceof DialogWifiSetting);
    }
}
