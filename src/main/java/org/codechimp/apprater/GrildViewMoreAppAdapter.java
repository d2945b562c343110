/*
 * Adapts a list of Model entries to grid cells. Each cell shows the entry's title, tinted with the
 * RaterModel title color when one is set, and starts a DownloadImageTask that fetches its icon
 * from the store-data prefix joined to the entry's image link. Recycled cells reuse a ViewHolder
 * kept under one tag key. Every cell also carries its current Model under a second tag key, so
 * code holding the view can read the entry back.
 */
package org.codechimp.apprater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.codechimp.apprater.model.Model;
import org.codechimp.apprater.model.RaterModel;
import org.codechimp.apprater.request.DownloadImageTask;
import org.codechimp.apprater.request.LoadImageInfo;

public class GrildViewMoreAppAdapter extends BaseAdapter {
	private List<Model> mListData;
	private RaterModel raterModel;
	private String mStoreData;

	public GrildViewMoreAppAdapter(RaterModel raterModel, List<Model> listmodel, String storedata) {
		this.raterModel = raterModel;
		this.mListData = listmodel;
		this.mStoreData = storedata;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Model getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertview means a fresh inflate. Otherwise the holder stored under
		// id_setvewholder is reused instead of repeating findViewById.
		if (convertview == null) {
			viewHolder = new ViewHolder();
			convertview = LayoutInflater.from(raterModel.context()).inflate(R.layout.signle_more_app, parent, false);
			viewHolder.mImgIconMoreApp = (ImageView) convertview.findViewById(R.id.icon_more_app);
			viewHolder.mTvTilte = (TextView) convertview.findViewById(R.id.title_more_app);
			convertview.setTag(R.id.id_setvewholder, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag(R.id.id_setvewholder);
		}

		// Set on every bind, including recycled views, so the tag always matches the shown
		// position.
		convertview.setTag(R.id.id_set_itemmodel, getItem(position));
		viewHolder.mTvTilte.setText(getItem(position).getmTilte());
		processTextColor(viewHolder.mTvTilte);
		// Prefix and image link are joined with no separator added. A null prefix becomes the text
		// "null" through String.valueOf.
		String urlLoadImage = new StringBuilder(String.valueOf(mStoreData)).append(getItem(position).getmLinkImage()).toString();
		// A new download starts for every bind. Its cache directory is keyed by the RaterModel
		// class's package name.
		DownloadImageTask.newDownloadImageTask(LoadImageInfo.newLoadImageInfo(raterModel.context(), viewHolder.mImgIconMoreApp)
				.packageName(raterModel.getClass().getPackage().getName()))
				.execute(urlLoadImage);
		return convertview;
	}

	private void processTextColor(TextView mTvTilte) {
		// NO_COLOR means no title color was chosen, so the layout's own text color stays.
		if (raterModel.titleColor() != RaterModel.NO_COLOR) {
			mTvTilte.setTextColor(raterModel.titleColor());
		}
	}

	private class ViewHolder {
		private TextView mTvTilte;
		private ImageView mImgIconMoreApp;
	}
}
