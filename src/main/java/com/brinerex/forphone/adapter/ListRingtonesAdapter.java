/*
 * Builds the rows of a ringtone list. Each getView call inflates a fresh row and fills it from the
 * Ringtone at that position. A ringtone with no URL is drawn as a centered heading with no icon or
 * button. Other ringtones get a play-state icon and a button that opens a save dialog, or a Wi-Fi
 * settings dialog when the item is online and the device has no connection. Some rows also load a
 * native ad. setList swaps the list that getCount, getItem and getView read, and an optional
 * LoadListener is handed every built row.
 */
package com.brinerex.forphone.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinerex.forphone.CheckNet;
import com.brinerex.forphone.LoadListener;
import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.R;
import com.brinerex.forphone.SetRingtoneDialog;
import com.brinerex.forphone.ThePlayer;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.ui.DialogWifiSetting;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

public class ListRingtonesAdapter extends BaseAdapter {
	private MainActivity mainActivity;
	private LoadListener loadViewListener;
	private LayoutInflater mInflater;
	private List<Ringtone> mList;

	public ListRingtonesAdapter(MainActivity _mContext, List<Ringtone> _mList) {
		mInflater = LayoutInflater.from(_mContext);
		mainActivity = _mContext;
		mList = _mList;
		ThePlayer.getInstances();
	}

	@Override
	public Ringtone getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setList(List<Ringtone> list) {
		this.mList = list;
	}

	public void setLoadViewListener(LoadListener listener) {
		this.loadViewListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public class ViewHolder {
		public ImageView imgStatus;
		public ProgressBar proBarTime;
		public TextView tvRingtoneName;
		public RelativeLayout layout;
		public ImageButton btnClick;
	}

	public interface OnLoadMore {
		void loadMore();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and convertView is ignored, so nothing carries over
		// from a recycled row. The ViewHolder lint suppression above covers this.
		convertView = mInflater.inflate(R.layout.custom_listview_item_list_ringtone, null);
		holder.layout = (RelativeLayout) convertView.findViewById(R.id.list_ringtone_layout);
		holder.imgStatus = (ImageView) convertView.findViewById(R.id.icon_list_ringtone_status);
		holder.proBarTime = (ProgressBar) convertView.findViewById(R.id.progressBarTimeRingDetail);
		holder.proBarTime.setProgress(0);
		holder.tvRingtoneName = (TextView) mainActivity.getViewById(convertView, R.id.ringtone_list_name);
		holder.btnClick = (ImageButton) convertView.findViewById(R.id.btn_click);
		Ringtone ringtone = getItem(position);
		// The click handler below reads the Ringtone back from the button's parent tag, so the
		// button must sit directly inside the view tagged here.
		holder.layout.setTag(ringtone);
		// A null or empty URL marks a heading row. The left icon block and the button are hidden,
		// and bottom padding is added.
		if (ringtone.getUrl() == null || ringtone.getUrl().length() == 0) {
			convertView.findViewById(R.id.layout_icon_left).setVisibility(View.GONE);
			holder.btnClick.setVisibility(View.GONE);
			holder.tvRingtoneName.setGravity(Gravity.CENTER);
			int dim = mainActivity.getResources().getDimensionPixelOffset(R.dimen.keyword_padding_bottom);
			holder.layout.setPadding(0, 0, 0, dim);
		} else {
			convertView.findViewById(R.id.layout_icon_left).setVisibility(View.VISIBLE);
			// The literal is compared first, so a null status is safe and falls through to the
			// normal icon.
			if ("pause".equals(ringtone.getStatus())) {
				holder.imgStatus.setBackgroundResource(R.drawable.icon_pause);
			} else {
				holder.imgStatus.setBackgroundResource(R.drawable.icon_normal);
			}


			holder.btnClick.setVisibility(View.VISIBLE);
			holder.btnClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Ringtone item = (Ringtone) ((View) v.getParent()).getTag();
					// Only online items need connectivity. Offline items always go straight to the
					// save dialog.
					if (item.isOnline() && !CheckNet.isOnline(mainActivity)) {
						DialogWifiSetting.openDailog(mainActivity);
					} else {
						Handler mhandler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
							}
						};
						// The dialog receives the chosen Ringtone as the message's obj.
						Message m = Message.obtain(mhandler);
						m.obj = item;
						SetRingtoneDialog.showFileSaveDialog(mainActivity, mainActivity.getResources(), m);
					}
				}
			});
		}
		// The name must be non-null, because it is dereferenced right away. The two top headings
		// match case-insensitively, while "search_trends" must match exactly.
		String name = ringtone.getName();
		if (name.equalsIgnoreCase("Top New")) {
			holder.tvRingtoneName.setText(R.string.top_new);
		} else {
			if (name.equalsIgnoreCase("Top Downloads")) {
				holder.tvRingtoneName.setText(R.string.top_downloads);
			} else if (name.equals("search_trends")) {
				holder.tvRingtoneName.setText(R.string.search_trends);
				holder.tvRingtoneName.setAllCaps(true);
			} else {
				holder.tvRingtoneName.setText(name);
			}
		}
		convertView.setTag(holder);

		// The listener gets every row, heading rows included.
		if (loadViewListener != null) {
			loadViewListener.setListener(convertView);
		}

		// native ad slots: position 6, then every 11th row after it
		if (ringtone.getUrl() != null && ringtone.getUrl().length() > 0
				&& (position == 6 || position > 10 && (position + 6) % 11 == 0) && CheckNet.isOnline(mainActivity)) {
			// Worked numbers: 6 qualifies directly, and 16, 27 and 38 qualify because (16+6),
			// (27+6) and (38+6) are multiples of 11. Position 5 also gives 11, but the position >
			// 10 test excludes it. Heading rows and offline devices never load an ad.
			NativeExpressAdView adView = (NativeExpressAdView) convertView.findViewById(R.id.adView);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
			convertView.findViewById(R.id.ads_layout).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
