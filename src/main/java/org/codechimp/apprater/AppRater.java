/*
 * Builds and shows a title-less exit dialog from the settings in a RaterModel. A rating bar is
 * shown until the user makes a rating; that rating stores a flag in the model's shared preferences
 * and opens the store page. The more-apps grid is filled by a background fetch, but only while a
 * network is connected. Each tap on a grid item opens that app's link and reports the click in a
 * separate background request. Yes closes the dialog and finishes the activity; No only closes the
 * dialog.
 */
package org.codechimp.apprater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.codechimp.apprater.model.Model;
import org.codechimp.apprater.model.RaterModel;
import org.codechimp.apprater.request.HttpRequestApps;

/**
 * Exit dialog: a rating bar until the user has rated, the more-apps grid, and the question whether
 * to leave the app.
 */
public class AppRater {
	private static final String TAG = AppRater.class.getSimpleName();
	/**
	 * Once this flag is true, later dialogs hide the rating bar; nothing here sets it back to
	 * false.
	 */
	private static final String PREF_RATED = "apprater_rated";
	private RaterModel model;

	private AppRater(RaterModel model) {
		this.model = model;
	}

	public static AppRater newAppRate(RaterModel model) {
		return new AppRater(model);
	}

	public void showRateAlertDialog() {
		final Activity activity = model.activity();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);
		// A drawable from the model wins over a color. NO_COLOR marks an unset color, which leaves
		// the dialog's default background.
		if (model.backgroundDrawable() != null) {
			dialog.getWindow().setBackgroundDrawable(model.backgroundDrawable());
		} else if (model.backgroundColor() != RaterModel.NO_COLOR) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(model.backgroundColor()));
		}

		RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
		// The flag is read each time a dialog is built, so a rating made in one dialog only takes
		// effect in the next one.
		if (model.sharedPreferences().getBoolean(PREF_RATED, false)) {
			ratingBar.setVisibility(View.GONE);
		} else {
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
					// Only changes made by the user count; a rating set from code neither stores
					// the flag nor opens the store.
					if (fromUser) {
						model.sharedEditor().putBoolean(PREF_RATED, true).apply();
						openStore(activity, activity.getPackageName());
					}
				}
			});
		}

		TextView tvNote = (TextView) dialog.findViewById(R.id.tv_note_more_app);
		if (model.headerColor() != RaterModel.NO_COLOR) {
			tvNote.setTextColor(model.headerColor());
		}
		final GridView gridView = (GridView) dialog.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell's Model is read from the view tag under this id, so the grid's adapter
				// must put it there.
				final Model item = (Model) view.getTag(R.id.id_set_itemmodel);
				// Opening the link and reporting the click are independent steps: a failed open is
				// only logged and the report still goes out.
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getmLink())));
				} catch (Exception e) {
					Log.e(TAG, "open link", e);
				}
				// The report's answer is read and then discarded; only the request matters. It
				// runs off the main thread because it does network I/O.
				new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... urls) {
						try {
							HttpRequestApps.getString(HttpRequestApps.sendGetInputStream(urls[0]));
						} catch (Exception e) {
							Log.e(TAG, "click report", e);
						}
						return null;
					}
				}.execute(String.format(model.requestAppUrl(), item.getId()));
			}
		});
		if (RateUtils.isNetworkConnected(activity)) {
			// Any failure yields an empty list, so onPostExecute still sets an adapter and the
			// grid shows empty.
			new AsyncTask<String, Void, List<Model>>() {
				@Override
				protected List<Model> doInBackground(String... urls) {
					try {
						return HttpRequestApps.getListModel(HttpRequestApps.getString(HttpRequestApps.sendGetInputStream(urls[0])));
					} catch (Exception e) {
						Log.e(TAG, "more apps", e);
						return new ArrayList<Model>();
					}
				}

				@Override
				protected void onPostExecute(List<Model> list) {
					// This runs on the main thread after showRateAlertDialog has returned, which
					// is why the grid is held in a final variable.
					gridView.setAdapter(new GrildViewMoreAppAdapter(model, list, model.storeData()));
				}
			}.execute(model.moreAppUrl());
		} else {
			// When offline, the header and grid are hidden and never fetched. They stay hidden
			// even if the network comes back while this dialog is open.
			tvNote.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}

		dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Opens the store app's page, or the web page when no app handles market://.
	 */
	private static void openStore(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
