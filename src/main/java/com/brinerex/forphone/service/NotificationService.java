/*
 * Runs a background loop that, at a fixed interval, fetches pending notices and posts the first
 * one as a system notification. Ids already shown are kept in a list that is saved to preferences
 * as comma-separated text, so they persist across restarts. The list is passed to the fetch and
 * grows with each posted notice. It is cleared late at night once it holds more than 50 ids.
 * Tapping the notification opens the main activity with an app or search key taken from the
 * notice.
 */
package com.brinerex.forphone.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.brinerex.forphone.CheckNet;
import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.R;
import com.brinerex.forphone.RingPreferences;
import com.brinerex.forphone.Utils;
import com.brinerex.forphone.model.Notify;
import com.brinerex.forphone.request.DownService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationService extends IntentService {
	private static final String ID_SENT_KEY = "idSentList";
	private static final String SEARCH_KEY = "keysearch:";
	private static final String MORE_APP_KEY = "moreapp:";
	private List<String> idSentList;
	private int awaiting = 45;

	public NotificationService(String name) {
		super(name);
	}

	/**
	 * Restores the ids saved in earlier runs; an empty stored string leaves the list empty.
	 */
	public NotificationService() {
		super(NotificationService.class.getName());
		idSentList = new ArrayList<String>();
		String olds = RingPreferences.getInstance().getString(ID_SENT_KEY, "");
		if (olds.length() > 0) {
			idSentList.addAll(Arrays.asList(olds.split(",")));
		}

	}

	protected void onHandleIntent(Intent intent) {
		Utils.LOG(this.getClass().getSimpleName(),"service onHandleIntent");
		// The interval is in minutes, so the default of 45 gives a deadline 2,700,000 ms away.
		long endTime = System.currentTimeMillis() + awaiting * 60 * 1000L;
		while (true) {
			synchronized (this) {
				try {
					// Each pass waits until the deadline, posts only when online, then rereads
					// "await_send" so the interval can change between passes.
					wait(endTime - System.currentTimeMillis());
					if (CheckNet.isOnline(getApplicationContext())) {
						createNotification();
					}
					awaiting = RingPreferences.getInstance().getInteger("await_send", awaiting) ;
					endTime = System.currentTimeMillis() + awaiting * 60 * 1000L;
				} catch (Exception e) {
					Utils.LOG(e, this.getClass().getSimpleName(),"Error");
					return;
				}
			}
		}
	}
	public void createNotification() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// Posting happens only from hour 7 through hour 22. Hour 23 may reset the id list, and
		// hours 0 to 6 do nothing.
		if(calendar.get(Calendar.HOUR_OF_DAY) > 6 && calendar.get(Calendar.HOUR_OF_DAY) <=22){
			//show notification 
			String date = Utils.inputFormatDate.format(calendar.getTime());
			List<Notify> notifies = DownService.getNotifies(date, date, idSentList);
	        if(notifies.size() > 0){
				String title = getResources().getString(R.string.app_name);
				StringBuilder builder = new StringBuilder();
				String newApp = "";
				String keySearch = "";
				Notify notify = notifies.get(0);
				String notiName = notify.getName();
				if(notiName!= null && notiName.length()>0){
					title = notiName.replace("APP_NAME", title);
				}
				builder.append(notify.getDescription());
				idSentList.add(notify.getId());
				if(notify.getObjectId()!= null){
					// The object id is lowercased before the prefix is removed, so "MoreApp:Xyz"
					// yields "xyz".
					if(notify.getObjectId().toLowerCase().contains(MORE_APP_KEY)){
						newApp = notify.getObjectId().toLowerCase().replace(MORE_APP_KEY, "");
					}
					if(notify.getObjectId().toLowerCase().contains(SEARCH_KEY)){
						keySearch = notify.getObjectId().toLowerCase().replace(SEARCH_KEY, "");
					}

				}

				Intent dayIntent = new Intent(NotificationService.this,
						MainActivity.class);
				dayIntent.putExtra("openApp", newApp);
				dayIntent.putExtra("onSearchKey", keySearch);
				
				// A request code taken from the current time keeps each PendingIntent distinct, so
				// earlier notifications keep their own extras.
				PendingIntent pIntent = PendingIntent.getActivity(this, String
						.valueOf(System.currentTimeMillis()).hashCode(),
						dayIntent, 0);
				Notification noti = new Notification.Builder(this)
						.setContentTitle(title)
						.setStyle(
								new Notification.BigTextStyle().bigText(builder
										.toString())).setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pIntent).build();
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// hide the notification after its selected
				noti.flags |= Notification.FLAG_AUTO_CANCEL;

				notificationManager.notify(
						String.valueOf(System.currentTimeMillis()).hashCode(),
						noti);
				// The new id is saved right after posting so that a restart does not show the same
				// notice again.
				RingPreferences.getInstance().putValue(ID_SENT_KEY, Utils.join(",", idSentList));
			}
			
		}else if(calendar.get(Calendar.HOUR_OF_DAY) > 22){
			if (idSentList.size() > 50) {
				idSentList.clear();
				RingPreferences.getInstance().putValue(ID_SENT_KEY, "");
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LOG(this.getClass().getSimpleName(),"service createNotification");
		// Passing the intent to onStart queues it for onHandleIntent. START_STICKY asks the system
		// to restart the service if it is killed.
		this.onStart(intent, startId);
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.LOG(this.getClass().getSimpleName(),"service onCreate");
	}

	@Override
	public void onDestroy() {
		Utils.LOG(this.getClass().getSimpleName(),"service onDestroy");
		super.onDestroy();
	}

}
