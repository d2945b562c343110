/*
 * Shows an untitled dialog built from the custom_dialog_connect layout. Its OK button opens the
 * system Wi-Fi settings screen and its cancel button only dismisses it. openDailog moves the work
 * onto the activity's UI thread before the dialog is built and shown.
 */
package com.brinerex.forphone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.brinerex.forphone.R;

public class DialogWifiSetting extends Dialog {
	private View.OnClickListener btnOkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			// Starts settings from the clicked view's context, then cancels the dialog.
			v.getContext().startActivity(i);
			DialogWifiSetting.this.cancel();
		}
	};

	public DialogWifiSetting(Context context) {
		super(context);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, so only the layout's own drawing shows around the content.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.custom_dialog_connect);
		this.findViewById(R.id.dlog_connect_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogWifiSetting.this.cancel();
			}
		});
		this.findViewById(R.id.dlog_connect_btn_ok).setOnClickListener(btnOkListener);
	}

	public static DialogWifiSetting newDialogOpenSetting(Context context) {
		return new DialogWifiSetting(context);
	}

	public static void openDailog(final Activity acti) {
		// Dialogs must be created and shown on the UI thread.
		acti.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newDialogOpenSetting(acti).show();
			}
		});
	}
}
