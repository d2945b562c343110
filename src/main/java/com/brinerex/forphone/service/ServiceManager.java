/*
 * Starts NotificationService when the device finishes booting, so the notice loop runs without the
 * app being opened.
 */
package com.brinerex.forphone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinerex.forphone.Utils;

public class ServiceManager extends BroadcastReceiver {
	/**
	 * Both boot actions are kept in one lowercased, space-separated string.
	 */
	private final String BOOT_ACTIONS = "android.intent.action.BOOT_COMPLETED android.intent.action.QUICKBOOT_POWERON".toLowerCase();
	Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction().toLowerCase();
		Utils.LOG(ServiceManager.class.getSimpleName(),action);
		// The test is a substring test, so the received action matches if it appears anywhere in
		// that string.
		if(BOOT_ACTIONS.contains(action)){
			startService();}
	}

	private void startService() {
		Utils.LOG(ServiceManager.class.getSimpleName(),"startService--------------");
		Intent mServiceIntent = new Intent(mContext, NotificationService.class);
		mContext.startService(mServiceIntent);
	}
}
