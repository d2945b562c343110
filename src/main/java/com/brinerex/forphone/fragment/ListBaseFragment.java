package com.brinerex.forphone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brinerex.forphone.LoadListener;
import com.brinerex.forphone.R;
import com.brinerex.forphone.ThePlayer;
import com.brinerex.forphone.Utils;
import com.brinerex.forphone.adapter.ListRingtonesAdapter;
import com.brinerex.forphone.adapter.ListRingtonesAdapter.ViewHolder;
import com.brinerex.forphone.listener.Event;
import com.brinerex.forphone.listener.EventListener;
import com.brinerex.forphone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseFragment<T extends Activity> extends BaseFragment<T> {
  /**
   * The Root view.
   */
  protected View rootView;

  /**
   * The List view.
   */
  protected ListView mListView;

  /**
   * The Wait progress bar.
   */
  protected ProgressBar waitProgressBar;

  /**
   * The ringtone list.
   */
  protected List<Ringtone> mList = new ArrayList<>();

  /**
   * The List view adapter.
   */
  protected ListRingtonesAdapter mAdapter;

  /**
   * The Playing ringtone event listener.
   */
  protected EventListener<Ringtone> playRingtone = new EventListener<Ringtone>() {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(Event<Ringtone> e) {
      // Hides the loading spinner once the player reports an event.
      waitProgressBar.setVisibility(View.GONE);
    }

  };

  /**
   * The Item click.
   */
  protected OnItemClickListener itemClick = new OnItemClickListener() {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The ringtone is read from the tag on the row layout, not from the adapter position. Rows
      // without a Ringtone tag are ignored.
      RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_ringtone_layout);
      view.setSelected(true);
      if (layout.getTag() instanceof Ringtone) {
        Ringtone ringtone = (Ringtone) layout.getTag();
        // Only rows with a non-empty URL play. Rows with an empty URL are not forwarded on item
        // click.
        if (ringtone.getUrl() != null && ringtone.getUrl().length() > 0) {
          ProgressBar proBar = (ProgressBar) layout.findViewById(R.id.progressBarTimeRingDetail);
          ImageView imgIconStatus = (ImageView) layout.findViewById(R.id.icon_list_ringtone_status);
          playRingtone(proBar, imgIconStatus, ringtone);
        }
      }
    }

  };

  /**
   * The Load listener.
   */
  protected LoadListener loadListener = new LoadListener() {

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(View view) {
      // Both the icon and the name share one listener. The ringtone is read from the tag at click
      // time, so a recycled row acts on its current item.
      final ViewHolder holder = (ViewHolder) view.getTag();
      OnClickListener clickListener = new OnClickListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View v) {
          Ringtone ringtone = (Ringtone) holder.layout.getTag();
          if (ringtone.getUrl() != null && ringtone.getUrl().length() > 0) {
            // A click on the icon uses that icon as the status view. A click on the name falls
            // back to the holder's status icon.
            if (v instanceof ImageView) {
              playRingtone(holder.proBarTime, (ImageView) v, ringtone);
            } else {
              playRingtone(holder.proBarTime, holder.imgStatus, ringtone);
            }
          } else if (ringtone.getUrl() != null) {
            doOnClickWithURLEmpty(ringtone);
          }
        }
      };
      holder.imgStatus.setOnClickListener(clickListener);
      holder.tvRingtoneName.setOnClickListener(clickListener);
      // When a recycled row shows the item that is currently playing, it restores the playing
      // icon. It also moves the player's progress views onto this row.
      Ringtone ringtone = (Ringtone) holder.layout.getTag();
      if (ringtone != null && ThePlayer.getInstances().getPos() == Long.parseLong(ringtone.getId())) {
        holder.imgStatus.setBackgroundResource(R.drawable.icon_playing);
        ThePlayer.getInstances().setChangeView(holder.proBarTime, holder.imgStatus);
      }
    }

  };

  /**
   * Receiver when list change.
   */
  protected BroadcastReceiver update;

  /**
   * {@inheritDoc}
   */
  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once and kept for later calls. On recreation it is detached from its
    // old parent so it can be added again.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_search_ringtone, null);
      try {
        mListView = (ListView) rootView.findViewById(R.id.listsearch_ringtone);
        mListView.setVisibility(View.VISIBLE);
        waitProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_loading);
        waitProgressBar.setVisibility(View.GONE);
        // Listen a player event.
        ThePlayer.getInstances().addPlayEventListener(playRingtone);
        // Subclasses load their data here, after the list and spinner exist. An exception is
        // logged and leaves the view partly set up.
        afterCreateView();
      } catch (Exception e) {
        Utils.LOG(e, "Error: ");
      }
      // Registered once per inflated view; onDestroy, which drops the view, unregisters it.
      // getBroadcastReceiver must return the same instance each time for the unregister to match.
      getContext().registerReceiver(getBroadcastReceiver(), new IntentFilter("UpdateListView"));
    } else {
      ViewGroup viewGroup = ((ViewGroup) rootView.getParent());
      if (viewGroup != null) {
        viewGroup.removeView(rootView);
      }
    }
    return rootView;

  }

  /**
   * Call after create view is done.
   */
  protected void afterCreateView() {
  }

  /**
   * Play ringtone from {@link Ringtone}.
   * 
   * @param proBar progress bar.
   * @param imgIconStatus image view for play or stop.
   * @param ringtone The {@link Ringtone} need play.
   */
  protected void playRingtone(ProgressBar proBar, ImageView imgIconStatus, Ringtone ringtone) {
    // The ringtone id must parse as a long. The player uses it to tell a new item from the current
    // one.
    long position = Long.parseLong(ringtone.getId());
    ThePlayer mPlayer = ThePlayer.getInstances();
    // A different item resets the player and starts it. The same item only toggles pause and
    // resume.
    if (mPlayer.getPos() != position) {
      // The spinner shows only for a stopped online item. It is hidden again by the playRingtone
      // listener.
      if (ringtone.isOnline() && ringtone.getStatus().equals("stop")) {
        waitProgressBar.setVisibility(View.VISIBLE);
      }
      mPlayer.reset();
      mPlayer.setCurrentPos(position);
      mPlayer.play(ringtone, getMainActivity(), proBar, imgIconStatus);
    } else {
      mPlayer.pauseResume();
    }
  }

  /**
   * Gets broadcast receiver for receiver a signal when change the list.
   * 
   * @return the broadcast receiver
   */
  protected abstract BroadcastReceiver getBroadcastReceiver();

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    mList.clear();
    mAdapter = null;
    rootView = null;
    ThePlayer.getInstances().removePlayEventListener(playRingtone);
    // This must receive the same receiver instance that was registered. Otherwise unregister
    // fails.
    getContext().unregisterReceiver(getBroadcastReceiver());
  }

  /**
   * Do on click with the URL empty.
   * 
   * @param ringtone The {@link Ringtone}.
   */
  protected void doOnClickWithURLEmpty(final Ringtone ringtone) {
  }

}
