/*
 * Shows the home list of ringtones. The list is built from downloaded and offline data, or from a
 * server top list, and bound through the shared adapter and listeners of ListBaseFragment. The
 * base onCreateView calls afterCreateView once per inflated view. That call does the first local
 * load and installs the activity's "ReloadRingtones" listener. An "UpdateListView" broadcast also
 * reloads the local data unless the intent excludes this class. The static scroll index is updated
 * while scrolling and restored after every bind, so the position survives reloads.
 */
package com.brinerex.forphone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.brinerex.forphone.CheckNet;
import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.MainActivity.LISTTYPE;
import com.brinerex.forphone.R;
import com.brinerex.forphone.Utils;
import com.brinerex.forphone.adapter.ListRingtonesAdapter;
import com.brinerex.forphone.listener.Event;
import com.brinerex.forphone.listener.EventListener;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.DownService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListFragment extends ListBaseFragment<MainActivity> {
  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * The Current scroll index.
   */
  public static int currentScrollIndex = 0;

  /**
   * The Scroll listener.
   */
  private OnScrollListener scrollListenner = new OnScrollListener() {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // empty.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
      // The index is static, so it is shared by every instance. loadData passes it back to
      // setSelection after each bind.
      currentScrollIndex = firstVisibleItem;
    }
  };

  /**
   * {@inheritDoc}
   */
  @Override
  protected void afterCreateView() {
    // The local data is bound first, before the activity listener exists. The list therefore shows
    // at once even if no reload event ever arrives.
    loadData();
    // Listen a event of activity.
    getMainActivity().setEventListener(new EventListener<MainActivity.LISTTYPE>() {

      /**
       * {@inheritDoc}
       */
      @Override
      public void onEvent(Event<LISTTYPE> e) {
        // Event types other than "ReloadRingtones" are ignored.
        if (e.getEventType().equals("ReloadRingtones")) {
          mList.clear();
          final LISTTYPE idv = e.getSource();
          // HOMELIST rebuilds from local data on the main thread. TOPNEW and TOPDOWN go to the
          // server in the background.
          if (idv == LISTTYPE.HOMELIST) {
            loadData();
          } else if (idv == LISTTYPE.TOPNEW || idv == LISTTYPE.TOPDOWN) {
            // Get data from server.
            AsyncTask<LISTTYPE, Void, List<Ringtone>> loadTask = new AsyncTask<LISTTYPE, Void, List<Ringtone>>() {

              /**
               * {@inheritDoc}
               */
              @Override
              protected List<Ringtone> doInBackground(LISTTYPE... params) {
                LISTTYPE idv = params[0];
                // TOPNEW picks the newest list. Any other value, which here can only be TOPDOWN,
                // picks the most downloaded list.
                return (idv == LISTTYPE.TOPNEW) ? DownService.topnewRingtone() : DownService
                    .topdownRingtone();
              }

              /**
               * {@inheritDoc}
               */
              @Override
              protected void onPostExecute(List<Ringtone> result) {
                super.onPostExecute(result);
                // Nothing is bound when the screen was left before the server answered.
                if (getActivity() != null) {
                  loadData(result);
                }
              }
            };
            // The list type is passed as the task parameter and read back as params[0] in
            // doInBackground.
            loadTask.execute(idv);

          }
        }

      }
    });

  }

  /**
   * Update list from cache and record.
   */
  private void loadData() {
    // The three sources are appended in a fixed order: downloaded ringtones first, then the
    // offline data read with the true flag, then the offline data read without it.
    List<Ringtone> ringtones = new ArrayList<>();

    ringtones.addAll(Utils.dataDownloaded());
    ringtones.addAll(Utils.dataOffline(getMainActivity(), true));
    ringtones.addAll(Utils.dataOffline(getMainActivity()));
    loadData(ringtones);
  }

  /**
   * Binding data.
   * 
   * @param ringtones the ringtones need update.
   */
  private void loadData(List<Ringtone> ringtones) {
    // Check connect internet for visible view.
    if (ringtones.isEmpty() && !CheckNet.isOnline(getActivity())) {
      // The no-internet banner belongs to the activity layout. It is shown only when there is
      // nothing to list and there is no connection, so a non-empty list stays visible offline.
      getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.VISIBLE);
    } else {
      getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.GONE);
    }

    // This replaces the reference rather than copying into the old list. From now on mList is the
    // same list object handed to the adapter.
    mList = ringtones;
    // First load.
    if (mAdapter == null) {
      // The click, scroll and view-binding listeners are attached only on this first bind. Later
      // binds just swap the list and notify.
      mAdapter = new ListRingtonesAdapter(getMainActivity(), mList);
      mAdapter.setList(mList);
      mAdapter.setLoadViewListener(loadListener);
      mListView.setOnItemClickListener(itemClick);
      mListView.setOnScrollListener(scrollListenner);
      mListView.setAdapter(mAdapter);
      mAdapter.notifyDataSetChanged();
    } else {
      // Update adapter.
      mAdapter.setList(mList);
      mAdapter.notifyDataSetChanged();
    }
    // Restores the last first-visible row. For example, after scrolling to row 12, a reload
    // rebinds and jumps back to row 12.
    mListView.setSelection(currentScrollIndex);
    // A non-empty list fills its parent. An empty one shrinks to its content.
    if (mList.size() > 0) {
      mListView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
    } else if (mList.size() == 0) {
      mListView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }
  }

  /**
   * Gets the receiver that reloads the list when an update is broadcast.
   * 
   * @return the broadcast receiver.
   */
  @Override
  protected BroadcastReceiver getBroadcastReceiver() {
    // The receiver is created once and cached. The base class registers it in onCreateView and
    // unregisters it in onDestroy, and both calls must get the same object.
    if (update == null) {
      update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // The extra lists the class names that should not reload. They are compared with
          // Class.toString(), which gives "class " followed by the full class name.
          List<String> value = intent.getStringArrayListExtra("keyNotGetBroadCast");
          if (value == null || value.isEmpty()) {
            // A missing or empty extra is treated as excluding this class. So a plain
            // "UpdateListView" broadcast does not reload this list, while one that excludes only
            // another fragment does.
            value = Arrays.asList(ListFragment.class.toString());
          }
          // Skip the reload when this fragment is excluded.
          if (!value.contains(ListFragment.class.toString()) && mList != null && mListView != null) {
            loadData();
          }
        }
      };
    }
    return update;
  }
}
