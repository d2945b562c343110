/*
 * Supplies the three pages of a tabbed pager. getItem maps each position to a fragment through the
 * Utils position constants, and any unmatched position falls back to a ListFragment. Every tab
 * reports the same indicator icon. getCount stays fixed at 3, so it must change together with the
 * Utils constants and the switch cases.
 */
package com.brinerex.forphone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.R;
import com.brinerex.forphone.Utils;
import com.brinerex.forphone.fragment.BaseFragment;
import com.brinerex.forphone.fragment.ListFragment;
import com.brinerex.forphone.fragment.MoreAppFragment;
import com.brinerex.forphone.fragment.SearchFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class MainFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	public MainFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getIconResId(int position) {
		return R.drawable.perm_group_indicator;
	}

	@Override
	public Fragment getItem(int pos) {
		// A new fragment is created on every call. The pager's fragment manager decides when
		// getItem is actually called.
		BaseFragment<MainActivity> fragment;
		switch (pos) {
		case Utils.ListRingtoneFrag:
			fragment = new ListFragment();
			break;
		case Utils.SearchFrag:
			fragment = new SearchFragment();
			break;

		case Utils.MoreAppFrag:
			fragment = new MoreAppFragment();
			break;

		default:
			fragment = new ListFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
