/*
 * Plays one ringtone at a time through a single shared MediaPlayer and mirrors its progress onto a
 * ProgressBar and a status icon. play first calls beforePlay, which stops current playback and,
 * for an online ringtone with no network, notifies listeners and opens a Wi-Fi dialog instead. An
 * AsyncTask picks the data source and calls prepareAsync; when preparation finishes, playback
 * starts only if the row position is not -1, and listeners are notified. UpdateTimeProgress
 * refreshes the views every 500 ms on a Handler. reset, also run when playback completes, clears
 * the shared views, ringtone, position and loading index.
 */
package com.brinerex.forphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinerex.forphone.listener.Event;
import com.brinerex.forphone.listener.EventListener;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.URLBuilder;
import com.brinerex.forphone.ui.DialogWifiSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThePlayer {
	private Context context;
	private UpdateTimeProgress updateTimeProgress = new UpdateTimeProgress();
	
	/* number of plays before an interstitial ad is shown */
	private final int MAX_LISTEN = 5;
	/**
	 * doPlay counts plays here: five plays raise it from 0 to 5, so the sixth sees 5 >=
	 * MAX_LISTEN, resets it to 0 and requests the ad.
	 */
	private int playConter = 0;
	
	/**
	 * Shared with the background task, so each play call overwrites the source the task reads.
	 */
	private String		path;
	private Ringtone ringPlaying;
	private ProgressBar progressBarTiming;
	private ImageView imgIconStatus;
	private static ThePlayer instances;
	
	
	/**
	 * -1 means no row is selected; reset sets it, and onPrepared then skips starting, so a reset
	 * during loading stops the sound from starting.
	 */
	private long currentPos = -1;
	private Integer indexLoading = -1;
	private List<EventListener<Ringtone>> playEventListeners = new ArrayList<EventListener<Ringtone>>();
	private AsyncTask<Void, Void, Void> task;
	private MediaPlayer mPlayer;
	private MediaPlayer.OnCompletionListener playerDoneListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			reset();
		}
	};
	
	
	/**
	 * The same player is reused for every ringtone; each load calls mPlayer.reset first.
	 */
	private ThePlayer(){
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(playerDoneListener);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
 	/**
 	 * Creates the instance on the first call and returns that same instance afterwards.
 	 */
 	public static ThePlayer getInstances(){
		if(instances == null){
			instances = new ThePlayer();
		}
		return instances;
	}
	
	protected boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void reset() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayer.stop();
		}
		
	    // Runs before the fields are cleared so stop can still hide the bar and mark the ringtone
	    // "stop".
	    updateTimeProgress.stop();
	    
	    ringPlaying = null;
	    progressBarTiming = null;
	    imgIconStatus = null;
	    indexLoading = -1;
	    currentPos = -1;
	}
	
	public void activePhoneStateListener(Context context) {
	}
	
	public long getPos() {
		return currentPos;
	}
	
	public void setCurrentPos(long currentPos) {
		this.currentPos = currentPos;
	}
	
	/**
	 * The row id is the same value as currentPos.
	 */
	public long getRowID() {
		return getPos();
	}
	
	public Integer getIndexLoading() {
		return indexLoading;
	}
	
	public void setIndexLoading(Integer accept) {
		this.indexLoading = accept;
	}
	
	/**
	 * Returns false when play must give up, after listeners have still received the ringtone.
	 */
	private boolean beforePlay(Activity acti, Ringtone ring) {
		if (mPlayer.isPlaying()) {
			if (task != null) task.cancel(true);
			reset();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// online ringtone without network
		if (ring.isOnline() && !CheckNet.isOnline(acti)) {
			for (EventListener<Ringtone> eventListener : playEventListeners) {
				eventListener.onEvent(new Event<Ringtone>("Ringtone", ring));
			}
			DialogWifiSetting.openDailog(acti);
			return false;
		}
		return true;
	}
	
	public synchronized void play(final Ringtone ringtone, final Activity acti, ProgressBar proBar, ImageView imgIconStatus) {
		if (!beforePlay(acti, ringtone)) return;
		
		// A null argument keeps the view set earlier, for example through setChangeView.
		if (proBar != null) this.progressBarTiming = proBar;
		if (imgIconStatus != null) this.imgIconStatus = imgIconStatus;
		
		ringPlaying = ringtone;
		path = ringtone.getUrl();
		
		try {
			task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Returns the player to the idle state, the only state in which
						// setDataSource is allowed.
						mPlayer.reset();
						if (path.contains("file:///android_asset/")) {
							String p = path.replace("file:///android_asset/", "");
							AssetFileDescriptor afd = acti.getAssets().openFd(p);
							mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						} 
						else if (path.indexOf("cache:") == 0){// cache ringtone	
							String p = path.replace("cache:", "");
							mPlayer.setDataSource(context, Uri.parse(Utils.fileMp3(context, p).getPath()));
						}
						else if (ringtone.isOnline()) {
							mPlayer.setDataSource(
								URLBuilder.getInstance().download().with(path).url());
						} else {
							File file = new File(path);
							// With no file, no data source is set, so prepareAsync below throws
							// and the catch clears indexLoading.
							if (file.exists()) mPlayer.setDataSource(context, Uri.parse(file.getPath()));
							else {// ringtone not found on the device
								final String p = path;
		                        acti.runOnUiThread(new Runnable() {
		                            @SuppressLint("ShowToast")
		                            @Override
		                            public void run() {
		                                Toast.makeText(context, "Play loi: " + p, Toast.LENGTH_LONG);
		                            }
		                        });
							}
						}
							
						// Set on every play, replacing the listeners of the previous load.
						mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								if (getRowID() != -1) {
									mp.start();
									ringtone.setStatus("playing");
									doPlay(ringtone);
								}
								setIndexLoading(-1);
							}
						});
						
						mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// Returning true marks the error handled, so the completion
								// listener and its reset are not called.
								setIndexLoading(-1);
								if (task !=null) task.cancel(true);
								return true;
							}
						});
						
						// Returns at once; onPrepared runs later, after the task may already have
						// finished.
						mPlayer.prepareAsync(); // open stream
						
						// Polling starts before preparation ends; runMain only touches the views
						// while the player is playing.
						updateTimeProgress.start();
					} catch (Exception ex) {
						setIndexLoading(-1);
						Utils.LOG(ex, "media play error");
					}
					return null;
				}
				
	            @Override
	            protected void onPostExecute(Void result) {
	            	// Runs right after prepareAsync is issued, so indexLoading is usually -1
	            	// before the sound begins.
	            	setIndexLoading(-1);
	            }
			}.execute();
		} catch (Exception e) {
			setIndexLoading(-1);
			Utils.LOG(e, "Media play error", e.getMessage()); 
		}
	}
	
	/**
	 * Notifies listeners, then either resets the play counter and asks the application for an
	 * interstitial ad or increments the counter.
	 */
	private void doPlay(Ringtone ringtone) {
		for (EventListener<Ringtone> eventListener : playEventListeners) {
			eventListener.onEvent(new Event<Ringtone>("Ringtone", ringtone));
		}
		if (playConter >= MAX_LISTEN) {
			playConter = 0;
			// show interstitialAd
			try {
				MainApplication.get().showMInterstitialAd();
			} catch (Exception e) {
				Utils.LOG(getClass().getName(), "Failed to show interstitialAd: ", e);
			}
		} else {
			playConter ++;
		}
	}

	public void pause() {
		playConter -= 1; // this play is not counted
		
		// The icon changes through updateTimeProgress.pause, which also stops polling.
		if (ringPlaying != null) ringPlaying.setStatus("pause");
		
		mPlayer.pause();
		
		updateTimeProgress.pause();
	}
	
	/**
	 * Toggles playback: pauses if playing, otherwise resumes the current source and restarts
	 * polling.
	 */
	public void pauseResume() {
		if (mPlayer.isPlaying()) {
			pause();
		} else {
			playConter +=1 ;// count this play again
			if (ringPlaying != null) ringPlaying.setStatus("playing");
			mPlayer.start();
			updateTimeProgress.start();
		}
	}
	
	/**
	 * Integer seconds, so 29500 ms gives 29; the bar max and progress use the same unit.
	 */
	public int getDuration() {
		return mPlayer.getDuration() / 1000;
	}
	
	public int getCurrentTime() {
		return mPlayer.getCurrentPosition() / 1000;
	}
	
	public void setChangeView(ProgressBar proBar, ImageView imgIcon) {
		imgIconStatus = imgIcon;
		progressBarTiming = proBar;
	}
	
	public void addPlayEventListener(EventListener<Ringtone> playRingtone) {
		playEventListeners.add(playRingtone);
	}
	
	public void removePlayEventListener(EventListener<Ringtone> playRingtone) {
		playEventListeners.remove(playRingtone);
	}
	
	/**
	 * Keeps the ProgressBar and status icon in step with the player, using the outer instance's
	 * views and ringtone.
	 */
	private class UpdateTimeProgress {
		private Handler hand = new Handler();
		private Runnable runMain = new Runnable() {
			public void run() {
				if (mPlayer.isPlaying()) {
					setImageBackground("playing");
					progressBarTiming.setVisibility(View.VISIBLE);
					progressBarTiming.setIndeterminate(false);
					progressBarTiming.setMax(getDuration());
					progressBarTiming.setProgress(getCurrentTime());
				}
				// Reschedules itself every 500 ms whether or not the player is playing, until
				// pause or stop removes it.
				hand.postDelayed(runMain, 500);
			}
		};
		
		public void pause() {
			setImageBackground("pause");
			hand.removeCallbacks(runMain);
		}
		
		/**
		 * Without a ProgressBar no polling is scheduled, because runMain writes to the bar without
		 * a null check.
		 */
		public void start() {
			if (progressBarTiming != null) {
				hand.postDelayed(runMain, 500);
			}
		}
		
		/**
		 * Any status other than "pause" or "playing", such as "stop", shows the normal icon.
		 */
		public void setImageBackground(String status) {
			if (imgIconStatus != null) {
				int source;
				if ("pause".equals(status)) {
					source = R.drawable.icon_pause;
				} else if ("playing".equals(status)) {
					source = R.drawable.icon_playing;
				} else {
					source = R.drawable.icon_normal;
				}
				imgIconStatus.setBackgroundResource(source);
			}
		}
		
		public void stop() {
			if (progressBarTiming != null) {
				progressBarTiming.setVisibility(View.INVISIBLE);
			}
			setImageBackground("stop");
			if (ringPlaying != null) {
				ringPlaying.setStatus("stop");
			}
			hand.removeCallbacks(runMain);
		}
	}

}
