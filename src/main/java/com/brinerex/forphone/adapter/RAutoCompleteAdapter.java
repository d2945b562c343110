/*
 * Feeds suggestions to an autocomplete dropdown. The Filter's performFiltering asks DownService
 * for at most MAX_RESULTS ringtones matching the typed text, and publishResults swaps in the new
 * list and refreshes the dropdown. lastKeySearch skips a lookup when the constraint equals the
 * previous query. setLastKeySearch lets callers change that remembered key. getView reuses
 * convertView and shows each suggestion's name in a typeface loaded from assets.
 */
package com.brinerex.forphone.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brinerex.forphone.R;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.DownService;

import java.util.ArrayList;
import java.util.List;

public class RAutoCompleteAdapter extends BaseAdapter implements Filterable {
	private static final int MAX_RESULTS = 5;
	private Context mContext;
	private List<Ringtone> resultList = new ArrayList<Ringtone>();
	private String lastKeySearch = "";

	public RAutoCompleteAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Ringtone getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, since suggestions carry no stable key here.
		return position;
	}

	public void setLastKeySearch(String lastKeySearch) {
		this.lastKeySearch = lastKeySearch;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dropdown_item_line, parent, false);
		}
		TextView item = (TextView) convertView.findViewById(R.id.text_display);
		item.setText(getItem(position).getName());
		// implements the custom typeface
		item.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/MyriadPro-BoldSemice.otf"));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// Worked sequence: typing "ab" fetches suggestions and stores "ab". Filtering "ab"
				// again returns empty results and resets the key to "". A third "ab" fetches
				// again. An empty or null constraint also resets the key.
				if (constraint != null && constraint.length() > 0 && !lastKeySearch.equals(constraint.toString())) {
					lastKeySearch = constraint.toString();
					List<Ringtone> ringtones = findRingtone(mContext, constraint.toString());
					// Assign the data to the FilterResults
					filterResults.values = ringtones;
					filterResults.count = ringtones.size();
				} else {
					lastKeySearch = "";
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// On zero results the old resultList is kept, but the view is told the data is
				// invalid instead of being refreshed.
				if (results != null && results.count > 0) {
					resultList = (List<Ringtone>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	/**
	 * Returns ringtone suggestions for the given title.
	 */
	private List<Ringtone> findRingtone(Context context, String title) {
		// Returns the service's list unchanged. A null return would fail at ringtones.size() in
		// performFiltering.
		return DownService.getSuggestion(title, MAX_RESULTS);
	}
}
