/*
 * Opens the system contact picker as soon as the activity is created. On a result it writes the
 * ringtone URI from the starting intent into the picked contact's custom ringtone column and shows
 * a success or failure toast. The activity finishes on every result, including a cancel or another
 * request code, so it never shows a screen of its own.
 */
package com.brinerex.forphone.contact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.brinerex.forphone.Utils;
import com.brinerex.forphone.enums.TOAST_SMS;

/**
 * Lets the user pick a contact and sets that contact's ringtone to the media URI it was started
 * with.
 */
public class ChooseContactActivity extends Activity {
    private static final int REQUEST_PICK_CONTACT = 1;
    private Uri ringtoneUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URI is saved here so it is still at hand when the picker's result arrives.
        ringtoneUri = getIntent().getData();
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // This stays 0 when no ringtone URI was given or the update throws, and 0 selects the
            // failure toast.
            int updated = 0;
            try {
                if (ringtoneUri != null) {
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
                    updated = getContentResolver().update(data.getData(), values, null, null);
                }
            } catch (Exception e) {
                Utils.LOG(e, "ChooseContactActivity");
            }
            Toast.makeText(this, updated > 0 ? TOAST_SMS.CONTACT.getOk() : TOAST_SMS.CONTACT.getNok(), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
