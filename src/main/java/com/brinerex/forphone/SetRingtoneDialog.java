/*
 * Shows a dialog of actions for one ringtone, carried as the obj of a Message, and carries out the
 * one tapped: set as call, SMS or alarm sound, assign to a contact, or download. Each action view
 * is tagged with its SET_TYPE from allAction, and all of them share one click listener. A local
 * ringtone is copied and registered in MediaStore straight away. For an online one, an AsyncTask
 * does the copy while a second thread polls the shared ringUri field; once it is set, that thread
 * applies the result and calls the download callback. A success shows a toast and an interstitial
 * ad, and a download is also saved to preferences and the lists are told to reload.
 */
package com.brinerex.forphone;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.forphone.contact.ChooseContactActivity;
import com.brinerex.forphone.enums.SET_TYPE;
import com.brinerex.forphone.fragment.ListFragment;
import com.brinerex.forphone.fragment.SearchFragment;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.DownService;
import com.brinerex.forphone.request.URLBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SetRingtoneDialog extends Dialog {
    private static String TAG = "SetRingtoneDialog";

    /**
     * Maps each action view ID to its action; registerAction walks it in key order to tag and wire
     * up the views.
     */
    private static final SparseArray<SET_TYPE> allAction = new SparseArray<SET_TYPE>() {
        {
            put(R.id.text_set_call, SET_TYPE.RINGTONE);
            put(R.id.text_set_sms, SET_TYPE.NOTIFICATION);
            put(R.id.text_set_alarm, SET_TYPE.ALARM);
            put(R.id.text_set_contact, SET_TYPE.CONTACT);
            put(R.id.text_set_download, SET_TYPE.DOWNLOAD);
        };
    };

    private MainActivity activity;
    /**
     * Its obj must be a Ringtone, since the click handler casts it without a check.
     */
    private Message message;
    private ProgressBar waitProgressBar;
    private TextView waitText;
    /**
     * Written by the background copy and read by the polling thread and onPostExecute, hence
     * volatile. Null means the copy has not finished or produced no URI.
     */
    private volatile Uri ringUri = null;

    protected SetRingtoneDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Builds the dialog and shows it.
     */
    public static void showFileSaveDialog(MainActivity activity, Resources res, Message message) {
        new SetRingtoneDialog(activity, res, message).show();
    }

    /**
     * Reached only through showFileSaveDialog.
     */
    private SetRingtoneDialog(MainActivity activity, Resources res, Message message) {
        super(activity);
        this.activity = activity;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.set_ringtone_layout);
        this.message = message;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_detail_ringtone);
        waitProgressBar = (ProgressBar) layout.findViewById(R.id.progress_bar_waiting);
        waitProgressBar.setVisibility(View.GONE);
        waitText = (TextView) layout.findViewById(R.id.text_set_online);
        waitText.setVisibility(View.GONE);
        // The download action stays visible unless the home list is showing on a page other than
        // search. For example, the home list on the list page hides it.
        if(activity.currentListType != MainActivity.LISTTYPE.HOMELIST || (activity.getCurrentItem() == Utils.SearchFrag)) {
        } else {
            layout.findViewById(R.id.text_set_download).setVisibility(View.GONE);
        }
        RelativeLayout layoutActions = (RelativeLayout) layout.findViewById(R.id.layout_detail_action);
        registerAction(layoutActions);
        findViewById(R.id.cancel).setOnClickListener(cancelListener);
    }

    private void registerAction(RelativeLayout layout) {
        for (int i = 0; i < allAction.size(); i ++) {
            regisetAction(layout, allAction.keyAt(i), allAction.valueAt(i));
        }
    }

    private void regisetAction(RelativeLayout layout, int id, SET_TYPE type) {
        View v = activity.getViewById(layout, id);
        v.setTag(type);
        v.setOnClickListener(clickSetRingtone);
    }

    private View.OnClickListener clickSetRingtone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the SET_TYPE stored by regisetAction.
                SET_TYPE setType = (SET_TYPE) v.getTag();
                Ringtone ringtone = (Ringtone) message.obj;
                if (ringtone.isOnline()) {
                    waitProgressBar.setVisibility(View.VISIBLE);
                    waitText.setText(getContext().getString(R.string.set_online, setType.getValueType()));
                    waitText.setVisibility(View.VISIBLE);
                }
                setRingtone(ringtone, setType);
            } finally {
                // An online set keeps the dialog, with its wait text, until the file is fetched.
                if (waitText.getVisibility() != View.VISIBLE) {
                    dismiss();
                }
            }
        }

    };

    /**
     * Copies the ringtone for the chosen action and registers the copy with MediaStore. It returns
     * the new content URI, or null when the copy fails or the lookup or insert gives none.
     */
    private Uri getRingtoneUri(Ringtone ringtone, SET_TYPE setType) {
        Uri result = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // Sets a flag for every type column except CONTACT, true only for the chosen type. For
        // ALARM only the alarm column is true; for CONTACT all of them are false.
        for (SET_TYPE type : SET_TYPE.values()) {
            if (type != SET_TYPE.CONTACT)
                values.put(type.getType(), type.getType().equals(setType.getType()));
        }

        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        File file = Utils.copyRing(activity.getApplicationContext(), ringtone, setType);
        if (file != null) {
            // A download points the ringtone at the local copy, so the entry saved later in
            // onPostExecute refers to that file.
            if (setType == SET_TYPE.DOWNLOAD) {
                ringtone.setUrl(file.getPath());
            }
            Uri uri = null;
            try {
                values.put(MediaStore.Audio.Media.ARTIST, "cssounds");
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // Removes any row already pointing at this path, so the insert below does not
                // leave two entries for one file.
                activity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
            } catch (Exception ex) {
                Utils.LOG(ex, TAG, "Exception");
            }
            if (uri != null) {
                result = activity.getContentResolver().insert(uri, values);
            }
        }
        return result;
    }

    /**
     * Posts to the UI thread because the polling thread also calls it.
     */
    private void showToast(final int toast) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * DOWNLOAD only registers the file and changes no system default. Any success shows the type's
     * success toast and an interstitial ad; a null URI shows the type's failure toast.
     */
    private void processSetRingtone(Uri newUri, SET_TYPE setType) {
        if (newUri != null) {
            if (setType != SET_TYPE.DOWNLOAD)
                RingtoneManager.setActualDefaultRingtoneUri(activity, setType.getMediaType(), newUri);
            showToast(setType.getOk());
            MainApplication.get().showMInterstitialAd();
        } else {
            showToast(setType.getNok());
        }
    }

    private void setRingtone(final Ringtone ringtone, final SET_TYPE setType) {
        if (!ringtone.isOnline()) {
            Uri newUri = getRingtoneUri(ringtone, setType);
            // A failed copy or insert gives the contact's error toast instead of the chooser.
            if (setType == SET_TYPE.CONTACT && newUri != null) {
                chooseContactForRingtone(newUri);
            } else {
                processSetRingtone(newUri, setType);
            }
        } else {
            // Cleared so that a URI from an earlier set is not taken as this one's result.
            ringUri = null;
            AsyncTask<ObjectInput, Integer, Ringtone> task = new AsyncTask<SetRingtoneDialog.ObjectInput, Integer, Ringtone>() {
                @Override
                protected Ringtone doInBackground(ObjectInput... params) {
                    ObjectInput object = params[0];
                    Ringtone r = object.ringtone;
                    ringUri = getRingtoneUri(r, object.setType);
                    return r;
                }
                @Override
                protected void onPostExecute(Ringtone ring) {
                    waitText.setVisibility(View.GONE);
                    waitProgressBar.setVisibility(View.GONE);
                    // The dialog closes once the copy ends, whatever the outcome.
                    dismiss();
                    // Only a download that was copied and registered is listed.
                    if (setType == SET_TYPE.DOWNLOAD && ringUri != null) {
                        RingPreferences preferences = RingPreferences.getInstance();
                        Set<String> downloads = preferences.getStringSet("RINGTONE_CACHE_DATA", new HashSet<String>());
                        // The clone gets a time-based ID and is marked offline, so the stored
                        // entry is a separate local item.
                        downloads.add(ring.clone().id(String.valueOf(System.currentTimeMillis()))
                                .online(false).toString());
                        preferences.putStringSet("RINGTONE_CACHE_DATA", downloads);
                        // Reloads the home list; the search page, and the list while it shows a
                        // top list, need not reload.
                        ArrayList<String> notReload = new ArrayList<>(Arrays.asList(SearchFragment.class.toString()));
                        if (activity.currentListType != MainActivity.LISTTYPE.HOMELIST) {
                            notReload.add(ListFragment.class.toString());
                        }
                        activity.sendBroadcast(new Intent(Utils.Action.UpdateListView).putStringArrayListExtra(Utils.keyNotGetBroadCast, notReload));
                    }
                }
            };
            task.execute(new ObjectInput(ringtone, setType));
            // The loop checks ringUri up to 51 times (count 0 to 50) with 300 ms sleeps, about 15
            // seconds. If no URI appears in that time, it ends without applying anything.
            final int MAX = 50;
            // Polls until the background task has stored the ringtone uri
            Thread waitThread = new Thread() {
                public void run() {
                    int count = 0;
                    while (count <= MAX) {
                        try {
                            if (ringUri != null) {
                                if (setType == SET_TYPE.CONTACT) {
                                    // The contact and set steps run on this thread; showToast and
                                    // showMInterstitialAd move their UI work to the main thread.
                                    chooseContactForRingtone(ringUri);
                                } else {
                                    processSetRingtone(ringUri, setType);
                                }
                                // Reached only after a URI was obtained; the download callback
                                // carries the ringtone's ID.
                                DownService.getSource(URLBuilder.getInstance().download().callbackWith(ringtone.getId()), false);
                                break;
                            }
                            try {
                                Thread.sleep(300);
                            } catch (Exception ex) {
                                Utils.LOG(ex, TAG, "Thread waiting error: ");
                                break;
                            }
                            count++;
                        } catch (Exception ex) {
                            Utils.LOG(ex, TAG, "InterruptedException error: ");
                            break;
                        }
                    }
                }
            };
            try {
                waitThread.start();
            } catch (Exception ex) {
                Utils.LOG(ex, TAG, "InterruptedException error: ");
            }
        }
    }

    /**
     * Always returns true, even when starting the activity fails and only a log entry is made.
     */
    private boolean chooseContactForRingtone(Uri newUri) {
        boolean result = true;
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
            // Opens ChooseContactActivity with the new media URI; its result comes back under
            // REQUEST_CODE_CHOOSE_CONTACT.
            intent.setClassName(R.class.getPackage().getName(), ChooseContactActivity.class.getName());
            activity.startActivityForResult(intent, Utils.REQUEST_CODE_CHOOSE_CONTACT);
        } catch (Exception e) {
            Utils.LOG(e, "Couldn't open Choose Contact window");
        }
        return result;
    }

    /**
     * Bundles the ringtone and the action into the single parameter the AsyncTask receives.
     */
    private class ObjectInput {
        public Ringtone ringtone;
        public SET_TYPE setType;

        public ObjectInput(Ringtone ringtone, SET_TYPE setType) {
            this.ringtone = ringtone;
            this.setType = setType;
        }


    }
}
