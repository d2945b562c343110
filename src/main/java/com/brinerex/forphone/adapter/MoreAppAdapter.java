/*
 * Shows a list of promoted apps, each with a name and an icon. Each getView call inflates a row,
 * binds the App through ViewHolder, and starts an asynchronous download of the icon. Tapping
 * either the name or the icon runs one shared listener. That listener opens the app's link when it
 * is an http(s) URL and always reports the click through a background request built by URLBuilder.
 */
package com.brinerex.forphone.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.R;
import com.brinerex.forphone.model.App;
import com.brinerex.forphone.request.DownService;
import com.brinerex.forphone.request.DownloadImageTask;
import com.brinerex.forphone.request.LoadImageInfo;
import com.brinerex.forphone.request.MakeURL;
import com.brinerex.forphone.request.URLBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAppAdapter extends BaseAdapter {
	private MainActivity activity;
	private List<App> mListApp = new ArrayList<App>();

	private Map<String, ViewHolder> imgLoaeds = new HashMap<String, ViewHolder>();
	private LayoutInflater mInflater;

	public MoreAppAdapter(MainActivity activity, List<App> listApp) {
		this.activity = activity;
		this.mListApp = listApp;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mListApp.size();
	}

	@Override
	public App getItem(int position) {
		return mListApp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated for every position, and the icon download restarts each time the
		// row is shown again.
		convertView = mInflater.inflate(R.layout.signle_more_app, null);
		App objImg = getItem(position);

		ViewHolder holder = new ViewHolder();
		if (imgLoaeds.get(objImg.getUrlImg()) != null) {
			holder = imgLoaeds.get(objImg.getUrlImg());
		}
		
		holder.appName = (TextView) activity.getViewById(convertView, R.id.title_more_app);
		holder.appIcon = (ImageView) activity.getViewById(convertView, R.id.icon_more_app);
		// target must run first because it binds the views. Both calls go through validteNull, so
		// the two view fields must already be set.
		holder.target(objImg).onClick(onClickApp);
		DownloadImageTask.newDownloadImageTask(LoadImageInfo.newLoadImageInfo(activity, holder.appIcon)).execute(objImg.getUrlImg());
		return convertView;
	}
	
	private class ViewHolder {
		public TextView appName;
		public ImageView appIcon;
		
		/**
		 * Throws unless both views have been assigned, which keeps target and onClick from
		 * touching null views.
		 */
		private void validteNull() {
			if (appName == null || appIcon == null) {
				throw new NullPointerException("Need set value for title and urlImage");
			}
		}
		
		public ViewHolder target(App ap) {
			validteNull();
			appName.setText(ap.getName());
			// Both views are tagged with the App, so the shared listener can read it from
			// whichever view was tapped.
			appIcon.setTag(ap);
			appName.setTag(ap);
			return this;
		}
		
		public ViewHolder onClick(View.OnClickListener onClickApp) {
			validteNull();
			appIcon.setOnClickListener(onClickApp);
			appName.setOnClickListener(onClickApp);
			return this;
		}
		
	}
	private View.OnClickListener onClickApp = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			final App app = (App) v.getTag();
			// The prefix check accepts both http and https. Any other link is not opened, but the
			// click is still reported below.
			if (app.getUrl() != null && app.getUrl().startsWith("http")) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
			}
			// The report request runs off the main thread, and its result is discarded.
			new AsyncTask<MakeURL, Void, Void>() {
				
				@Override
				protected Void doInBackground(MakeURL... params) {
					DownService.getSource(params[0], false);
					return null;
				}
			}.execute(URLBuilder.getInstance().clickadvertis(app.getId()));
		}
	};
}
