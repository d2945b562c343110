/*
 * Shows a grid of other apps loaded from the server, with an ad banner above it. The view is
 * inflated once and reused, as in the other fragments. onResume does the real work: it shows or
 * hides the banner by connectivity, gives the grid an empty adapter on first use, and starts a
 * background fetch only while online and the grid is empty. The ad is paused in onPause and
 * destroyed when the fragment is destroyed, or when it is removed while its view goes away.
 */
package com.brinerex.forphone.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brinerex.forphone.CheckNet;
import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.MainApplication;
import com.brinerex.forphone.R;
import com.brinerex.forphone.Utils;
import com.brinerex.forphone.adapter.MoreAppAdapter;
import com.brinerex.forphone.model.App;
import com.brinerex.forphone.request.DownService;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MoreAppFragment extends BaseFragment<MainActivity> {

  private GridView grMoreApps;

  private View rootView;

  private AdView mAdView;

  private View mLayoutAd;

  /**
   * {@inheritDoc}
   */
  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_more_apps, null);
      try {
        mLayoutAd = rootView.findViewById(R.id.layout_detail_ads);
        mLayoutAd.setVisibility(View.VISIBLE);
        mAdView = (AdView) rootView.findViewById(R.id.ad_detail);
        // Starts an ad load as soon as the view is inflated, whatever the connection state.
        mAdView.loadAd(MainApplication.buildAdRequest());

        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout_more_apps);
        grMoreApps = (GridView) layout.findViewById(R.id.gridview);
      } catch (Exception e) {
        Utils.LOG(e, "Error: ");
      }
    } else {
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
  public void onResume() {
    super.onResume();

    boolean isOnline = CheckNet.isOnline(getContext());
    if (isOnline) {
      if (mLayoutAd != null) {
        // While online, every resume looks the ad view up again, loads a new ad and makes the
        // banner visible.
        mAdView = (AdView) rootView.findViewById(R.id.ad_detail);
        mAdView.loadAd(MainApplication.buildAdRequest());
        mLayoutAd.setVisibility(View.VISIBLE);
      }
    } else {
      if (mLayoutAd != null) {
        mLayoutAd.setVisibility(View.GONE);
      }
    }
    // The grid has no adapter on the first resume. An empty one is set so that getCount can be
    // read below.
    MoreAppAdapter appAdapter = (MoreAppAdapter) grMoreApps.getAdapter();
    if (appAdapter == null) {
      appAdapter = new MoreAppAdapter(getMainActivity(), new ArrayList<App>());
      grMoreApps.setAdapter(appAdapter);
    }
    if (isOnline) {
      // Apps are fetched only while the grid is empty. Once a fetch has filled it, later resumes
      // keep the existing apps.
      if (appAdapter.getCount() == 0) {
        // Get from server.
        reloadApps();
      }
      getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.GONE);
    } else {
      // Offline, the no-internet banner appears only if there is nothing to show. Apps loaded
      // earlier stay visible.
      if (appAdapter.getCount() == 0) {
        getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.VISIBLE);
      }
    }

  }

  /**
   * Reload apps.
   */
  private void reloadApps() {
    AsyncTask<String, Integer, List<App>> loadTask = new AsyncTask<String, Integer, List<App>>() {

      @Override
      protected List<App> doInBackground(String... params) {
        // Runs on a background thread, since it goes to the server.
        return DownService.getMoreApps();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void onPostExecute(List<App> result) {
        super.onPostExecute(result);
        // Nothing is bound when the screen was left before the server answered.
        if (getActivity() == null) {
          return;
        }
        // A new adapter replaces the empty placeholder. If the result has apps, later resumes see
        // a non-zero count and skip the fetch. If it is empty, the next online resume fetches
        // again.
        MoreAppAdapter appAdapter = new MoreAppAdapter(getMainActivity(), result);
        grMoreApps.setAdapter(appAdapter);
      }

    };
    // The string parameter is not read by doInBackground.
    loadTask.execute("");

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroyView() {
    // A detached fragment keeps its view, ad included, for the next onCreateView, so the ad is
    // destroyed here only when the fragment is removed; onDestroy destroys it in any case.
    if (mAdView != null && isRemoving()) {
      mAdView.destroy();
    }
    super.onDestroyView();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroy() {
    // The ad is destroyed here whether or not onDestroyView already destroyed it.
    if (mAdView != null) {
      mAdView.destroy();
    }
    super.onDestroy();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    // The ad is paused before the fragment's own pause. onResume reloads the ad rather than
    // resuming it.
    if (mAdView != null) {
      mAdView.pause();
    }
    super.onPause();
  }

}
