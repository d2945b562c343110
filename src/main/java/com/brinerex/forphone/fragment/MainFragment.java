/*
 * Hosts the main ViewPager with an icon indicator and hands the pager to the activity. Each page
 * change notifies the activity, resets the shared player and switches the search box and footer.
 * The inflated view is cached in rootView. When onCreateView is called again, the same view is
 * detached from its old parent and returned instead of being rebuilt.
 */
package com.brinerex.forphone.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.R;
import com.brinerex.forphone.ThePlayer;
import com.brinerex.forphone.Utils;
import com.brinerex.forphone.adapter.MainFragmentAdapter;
import com.viewpagerindicator.IconPageIndicator;

public class MainFragment extends BaseFragment<MainActivity> implements OnPageChangeListener {
  private ViewPager mPager;

  private IconPageIndicator mIconIndicator;

  private MainFragmentAdapter mAdapter;

  private View rootView;

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_home, null);
      mAdapter = new MainFragmentAdapter(getFragmentManager());
      try {
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mIconIndicator = (IconPageIndicator) rootView.findViewById(R.id.iconIndicator);
        mPager.setAdapter(mAdapter);
        // The pager opens on the ringtone list page.
        mPager.setCurrentItem(Utils.ListRingtoneFrag); // Default start first item .
        mIconIndicator.setViewPager(mPager);
        mIconIndicator.setOnPageChangeListener(this);
        // The activity keeps the pager so it can change pages itself.
        getMainActivity().setViewPagerMain(mPager);
      } catch (Exception e) {
        Log.e(getClass().getName(), "Error: .... ", e);
      }
      // The phone-state listener is activated only when the view is first inflated, not on each
      // reuse.
      ThePlayer.getInstances().activePhoneStateListener(getContext());
    } else {
      // A view that still has a parent cannot be added to a new container, so it is removed from
      // its old one first.
      ViewGroup viewGroup = ((ViewGroup) rootView.getParent());
      if (viewGroup != null) {
        viewGroup.removeView(rootView);
      }
    }
    return rootView;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // do nothing.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPageSelected(int position) {
    MainActivity activity = getMainActivity();
    // The four conditions must all hold: the activity's scroll flag is set, its current listener
    // item is the more-apps page, the new page is search, and the last item was not search. In
    // that case the pager jumps back to the ringtone list without animation, and none of the steps
    // below run.
    if (activity.isScroll() && activity.getCurrentListenerItem() == Utils.MoreAppFrag
        && Utils.SearchFrag == position && activity.getLastItem() != Utils.SearchFrag) {
      activity.setCurrentItem(Utils.ListRingtoneFrag, false);
    } else {
      Bundle bun = new Bundle();
      bun.putInt("keyCurrentIndexFrag", position);
      // The activity is told which page is now current, and the index is stored in a bundle under
      // this class's name.
      activity.doFragmentListener(position);
      activity.putListBundle(MainFragment.class.toString(), bun);
      // reset the player.
      ThePlayer.getInstances().reset();
      // Only the search page shows the search field and hides the footer. Every other page does
      // the opposite.
      if (position == Utils.SearchFrag) {
        // Screen search.
        activity.doFocusEditSearch(View.VISIBLE);
        activity.hiddenFooter(View.GONE);
      } else {
        activity.doFocusEditSearch(View.GONE);
        activity.hiddenEditerSearch(View.GONE);
        activity.hiddenFooter(View.VISIBLE);
      }
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPageScrollStateChanged(int state) {
    // do nothing.
  }
}
