/*
 * Runs one video playback screen inside a Fragment. onCreateView inflates the layout, wires the
 * buttons and starts a once-a-second progress timer. onStart creates a player session and
 * registers a listener that retries on errors and reacts to buffering, ready and ended states.
 * startPlayback then loads an item, so it needs both the views and the player. The methods share
 * currentItem, recording, playbackState, playbackLocation, captionsEnabled and timer. The timer is
 * cancelled and set to null in onPause and rebuilt in onResume, while the ended and failure paths
 * cancel it and leave the field set.
 */
package com.milefen.android.refplayer.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.Recording;
import com.milefen.android.R;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import h.b.a;
import tv.client.app.screens.PlaybackHost;
import tv.client.app.screens.store.EpisodeRepository;
import tv.client.app.playback.session.SessionHelper;
import tv.client.app.playback.session.DeleteClickListener;
import tv.client.app.playback.session.RecordClickListener;
import tv.client.app.playback.session.PlaybackStarter;
import tv.client.app.playback.media.DisplayUtils;
import tv.client.app.playback.media.MediaItem;
import tv.client.app.playback.session.ControllerVisibilityListener;
import tv.client.app.Analytics;
import tv.client.app.ApiClient;
import h.i.b.b.h1.g0;
import h.i.b.b.h1.w;
import h.i.b.b.l1.p;
import h.i.b.b.m1.a0;
import h.i.b.b.n0;
import h.i.b.b.p0;
import h.i.b.b.q0;
import h.i.b.b.w0;
import h.i.b.b.x0;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every view field is assigned in onCreateView, and player and sessionInfo are assigned in
 * onStart, so methods that touch them only work after those callbacks have run.
 */
public class PlayerFragment extends Fragment {
	
	/**
	 * Used as the fallback for the "startPosition" intent extra when the launching intent carries
	 * none.
	 */
	public static final int DEFAULT_VALUE = 0;
	
	public w0 player;
	
	public p loadControl;
	
	public TextView titleView;
	public TextView descriptionView;
	public TextView subtitleView;
	public ImageView coverArtView;
	public View container;
	public View menuView;
	public ProgressBar progressBar;
	public MediaItem currentItem;
	public SimpleExoPlayerView playerView;
	public Platform platform;
	public View rootView;

	public SessionHelper.SessionInfo sessionInfo;
	public w mediaSource;

	/**
	 * Written by startPlayback, onPause and the player listener, and read by setPlaybackLocation
	 * to decide whether cover art covers the video.
	 */
	public PlaybackState playbackState;
	// Playback location: local or remote.
	public PlaybackLocation playbackLocation;

	// Used to render images in the app
	public a imageLoader;

	public Timer timer;

	public View nextButton;

	public View captionsButton;

	public boolean autoPlayEnabled = false;
	public boolean seekPending = false;
	public boolean autoSkipEnabled = false;

	/**
	 * Set to null when a live item starts; saveWatchedPosition and the progress reporter copy the
	 * watched position into it while it is set.
	 */
	public Recording recording = null;

	public boolean captionsEnabled = false;
	public boolean gamepadConnected = false;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; ProgressReporter uses it to move work off the Timer thread.
	 */
	public final Handler handler = new Handler();

    /**
     * Builds loadControl once per fragment, overriding one builder value with 4000 before the
     * constructor call; onStart passes loadControl to SessionHelper.createSession on every start.
     */
    public PlayerFragment() {
		p.a builder =
				new p.a(this.getActivity());
		builder.c = 4000;
		loadControl = new p(builder.a, builder.b, builder.c,
				builder.d, builder.e);
		new Handler();
	}

	public final void logCurrentPosition() {
		playerView.getPlayer().getCurrentPosition();
	}

	/**
	 * Does nothing for live items. Otherwise adds 30 000 ms to the current position and passes the
	 * result to player.B, so a position of 100 000 ms gives 130 000 ms.
	 */
	public void fastForward() {
		if (!this.currentItem.isLive) {
			setPlaybackEnabled(true);
			w0 exoPlayerAdapter = this.player;
			exoPlayerAdapter.B(exoPlayerAdapter.getCurrentPosition() + 30 * 1000L);

			// Give some time for position to actually change
			this.seekPending = true;
		}
	}

	/**
	 * Does nothing for live items. Otherwise subtracts 15 000 ms and this method does not clamp
	 * the result, so a position of 10 000 ms passes -5 000 ms to player.B.
	 */
	public void rewind() {
		if (!this.currentItem.isLive) {
			setPlaybackEnabled(true);
			w0 exoPlayerAdapter = this.player;
			exoPlayerAdapter.B(exoPlayerAdapter.getCurrentPosition() - 15 * 1000L);

			// Give some time for position to actually change
			this.seekPending = true;
		}
	}

	public final boolean isTelevision() {
		UiModeManager uiModeManager = (UiModeManager) this.getActivity().getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/**
	 * Skipped when there is no item or the item is live. The long position is narrowed to int, and
	 * a position of 0 or below is never sent to the server or copied into recording.
	 */
	public final void saveWatchedPosition() {
		if (currentItem != null && !currentItem.isLive) {
			int position = (int) playerView.getPlayer().getCurrentPosition();
			if (position > 0) {
				ApiClient.saveWatchedPosition(currentItem.id, position, captionsEnabled);
				if (recording != null) {
					recording.setWatchedPosition(position);
				}
			}
		}
	}

	/**
	 * A null view is ignored. When a0.a_4 is at least 11 the control stays visible and is dimmed
	 * to 0.3 alpha; otherwise it is toggled between VISIBLE and INVISIBLE.
	 */
	public final void setControlVisible(boolean visible, View controlView) {
		if (controlView == null) {
			return;
		}
		if (a0.a_4  >= 11) {
			controlView.setAlpha(visible ? 1 : 0.3f);
			controlView.setVisibility(View.VISIBLE);
		} else {
			controlView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Needs sessionInfo, so it can run only after onStart. The choice is stored as
	 * "captions_enabled" in the "captions_preference" file, which onStart reads back; apply()
	 * writes it asynchronously.
	 */
	public final void setCaptionsEnabled(boolean enabled) {
		this.captionsEnabled = enabled;
		setControlVisible(this.captionsEnabled, captionsButton);
		SessionHelper.applyCaptions(this.captionsEnabled, sessionInfo.trackSelector);
		SharedPreferences preferences = getActivity().getSharedPreferences("captions_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("captions_enabled", enabled);
		editor.apply();
	}

	/**
	 * A null URL shows the video and hides the cover art. Any other URL loads the image through
	 * imageLoader and makes the player INVISIBLE, so it keeps its layout space.
	 */
	public final void setCoverArt(String coverArtUrl) {
		if (coverArtUrl != null) {
			this.imageLoader.a(this.coverArtView);
			this.imageLoader.b(coverArtUrl);
			this.coverArtView.setVisibility(View.VISIBLE);
			playerView.setVisibility(View.INVISIBLE);
		} else {
			this.coverArtView.setVisibility(View.GONE);
			playerView.setVisibility(View.VISIBLE);
		}
	}

	public void setPlaybackEnabled(boolean enabled) {
		if (enabled) {
			playerView.i(playerView.h());
		} else {
			playerView.d();
		}
	}

	/**
	 * Shows nothing when the activity is finishing. The OK handler notifies the host and disables
	 * playback only when the current activity implements PlaybackHost.
	 */
	public void showErrorDialog(final Activity activity, String message) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog errorDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (getActivity() instanceof PlaybackHost) {
							((PlaybackHost) getActivity()).onErrorDialogDismissed();
							PlayerFragment.this.setPlaybackEnabled(false);
						}
					}
				})
				.create();
		errorDialog.show();
	}

	/**
	 * Resets the controls for the new item, starts a PlaybackStarter thread, sets the state and
	 * location, and for a non-null titleView also fills the text views and resizes the player.
	 */
	public void startPlayback(MediaItem item, long position, boolean startPlayback) {
		progressBar.setVisibility(View.VISIBLE);
		// Switching to a live item while a recording is set saves the recording's position first
		// and then drops the recording.
		if (item.isLive && this.recording != null) {
			saveWatchedPosition();
			this.recording = null;
		}
		this.currentItem = item;
		// Show/hide buttons based on whether or not we're playing live content
		boolean isLive = currentItem.isLive;
		View deleteButton = rootView.findViewById(R.id.exo_controls_delete);
		View recordButton = rootView.findViewById(R.id.exo_controls_record);

		if (isLive) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new DeleteClickListener(this));
		}
		// Live items get the record button. It blinks when a recording exists for the episode at
		// its start timestamp; with no episode found the recording stays null and any animation is
		// cleared.
		if (isLive) {
			final String recordingId = currentItem.id;
			final Episode episode = EpisodeRepository.findEpisode(recordingId);
			final Recording recording = episode == null ? null : EpisodeRepository.findRecording(recordingId, Episode.getStartTimestamp(episode));
			recordButton.setVisibility(View.VISIBLE);
			if (recording != null) {
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(1000); //You can manage the time of the blink with this parameter
				anim.setStartOffset(20);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);
				recordButton.startAnimation(anim);
			} else {
				recordButton.clearAnimation();
			}
			recordButton.setOnClickListener(new RecordClickListener(this, episode, recording, recordingId, recordButton));
		} else {
			recordButton.setVisibility(View.GONE);
		}
		String cookie = this.currentItem.cookie;
		if (cookie != null) {
			CookieManager manager = SessionHelper.cookieManager;
			for (HttpCookie httpCookie : HttpCookie.parse(cookie)) {
				// Parsed cookies are not used
			}
		}
		// shouldStart is true only for a positive start position; the PlaybackStarter thread
		// receives it and runs concurrently with the rest of this method.
		boolean shouldStart = position > 0;
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new PlaybackStarter(PlayerFragment.this, shouldStart));
		thread.start();
		String url = this.currentItem.url;
		// In the playing branch the state is set to PLAYING before setPlaybackLocation, so the
		// cover art is hidden. In the idle branch the location is set first, using the previous
		// state, and then updatePlaybackState(IDLE) shows the cover art and hides the player
		// whatever came before.
		if (startPlayback) {
			playbackState = PlaybackState.PLAYING;
			setPlaybackLocation(PlaybackLocation.LOCAL);
			updatePlaybackState(playbackState);
			// A position of 0 leaves the player where it is; a positive value goes to player.g
			// together with player.x().
			if (position > 0) {
				player.g(player.x(), position);
			}
			player.b(true);
		} else {
			setPlaybackLocation(PlaybackLocation.LOCAL);
			playbackState = PlaybackState.IDLE;
			updatePlaybackState(playbackState);
		}
		if (titleView != null) {
			descriptionView.setText(currentItem.description);
			titleView.setText(currentItem.title);
			subtitleView.setText(currentItem.description);
			titleView.setVisibility(View.VISIBLE);
			subtitleView.setVisibility(View.VISIBLE);
			Point size = DisplayUtils.getScreenSize(getActivity());
			int width = size.x;
			// The height is 9/16 of the screen width, so a width of 1920 gives (int)(1920 *
			// 0.5625) = 1080.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width * 0.5625f));

			params.addRule(RelativeLayout.BELOW, R.id.toolbar);
			playerView.setLayoutParams(params);
			playerView.invalidate();
		}
	}

	/**
	 * PLAYING and PAUSED hide the progress bar and BUFFERING shows it. IDLE shows the cover art
	 * and hides the player but leaves the progress bar as it was.
	 */
	public final void updatePlaybackState(PlaybackState state) {
		switch (state) {
			case PLAYING:
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case IDLE:
				coverArtView.setVisibility(View.VISIBLE);
				playerView.setVisibility(View.INVISIBLE);
				break;
			case PAUSED:
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case BUFFERING:
				progressBar.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Sets the playback location (local or remote).
	 */
	public void setPlaybackLocation(PlaybackLocation location) {
		playbackLocation = location;
		// Cover art is hidden only for LOCAL playback that is PLAYING or BUFFERING; every other
		// case shows image 0 of currentItem, so currentItem must already be set.
		if (location == PlaybackLocation.LOCAL) {
			if (playbackState == PlaybackState.PLAYING
					|| playbackState == PlaybackState.BUFFERING) {
				setCoverArt(null);
			} else {
				setCoverArt(currentItem.getImageUrl(0));
			}
		} else {
			setCoverArt(currentItem.getImageUrl(0));
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// gamepadConnected is reassigned for each device and the loop stops at the first one whose
		// name contains the fixed controller name, so it ends false when no device matches.
		int ids[] = InputDevice.getDeviceIds();
		for (int i : ids) {
			InputDevice device = InputDevice.getDevice(i);
			device.getName();
			this.gamepadConnected = device.getName().contains("NVIDIA Controller");
			if (this.gamepadConnected) {
				break;
			}
		}
		// The platform is chosen from a system feature check, and the analytics calls in
		// ProgressReporter send it as a string.
		if (this.getActivity().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
			this.platform = Platform.FireTV;
		} else {
			this.platform = Platform.Android;
		}
		rootView = inflater.inflate(R.layout.player_activity, container, false);
		imageLoader = new a(this.getActivity());
		playerView = rootView.findViewById(R.id.videoView1);
		playerView.setControllerAutoShow(false);
		titleView = rootView.findViewById(R.id.textView1);
		descriptionView = rootView.findViewById(R.id.textView2);
		descriptionView.setMovementMethod(new ScrollingMovementMethod());
		subtitleView = rootView.findViewById(R.id.textView3);
		progressBar = rootView.findViewById(R.id.progressBar1);
		this.container = rootView.findViewById(R.id.container);
		coverArtView = rootView.findViewById(R.id.coverArtView);
		coverArtView.setTransitionName(this.getString(R.string.transition_image));
		this.menuView = rootView.findViewById(R.id.menu);
		final Handler handler = new Handler();
		final boolean shouldStart = this.getActivity().getIntent().getBooleanExtra("shouldStart", true);
		final int startPosition = this.getActivity().getIntent().getIntExtra("startPosition", DEFAULT_VALUE);
		final long startTime = System.currentTimeMillis();
		playerView.setControllerVisibilityListener(new ControllerVisibilityListener(this));
		if (menuView != null) {
			menuView.setVisibility(View.GONE);
		}
		this.nextButton = rootView.findViewById(R.id.exo_next);
		this.captionsButton = rootView.findViewById(R.id.exo_controls_cc);
		// The long press only consumes the event when it switches auto skip off; otherwise it
		// returns false and leaves the event unhandled.
		this.nextButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (autoSkipEnabled) {
					autoSkipEnabled = false;
					Toast.makeText(getActivity(), "Auto skip disabled", Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logCurrentPosition();
			}
		});
		captionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setCaptionsEnabled(!captionsEnabled);
			}
		});

		timer = new Timer();
		// The first tick comes after 100 ms, then one every 1000 ms. A cancelled Timer cannot be
		// rescheduled; onResume makes a new one only after onPause dropped it, so after playback
		// ends or fails, progress reporting stays off until a pause and resume or a new view.
		timer.scheduleAtFixedRate(new ProgressReporter(), 100, 1000);
		return rootView;
	}

	/**
	 * player is null if onStart never ran, so the call is guarded.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.player != null) {
			this.player.H();
		}
	}

	/**
	 * Only LOCAL playback is paused here. The position is saved last, after the player has been
	 * told to stop playing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (playbackLocation == PlaybackLocation.LOCAL) {
			player.b(false);
			playbackState = PlaybackState.PAUSED;
			updatePlaybackState(playbackState);
		}
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
			// Dropped so onResume starts a new timer.
			this.timer = null;
		}
		this.saveWatchedPosition();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause cancels and drops the timer, so progress reporting starts again here the same
		// way onCreateView starts it.
		if (this.timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new ProgressReporter(), 100, 1000);
		}
	}

	/**
	 * onStop calls player.P(false) and player.H(), so onStart builds a new session, player and
	 * listener every time. retryCount therefore starts at 0 on each start.
	 */
	@Override
	public void onStart() {
		super.onStart();
			sessionInfo = SessionHelper.createSession(getActivity(), loadControl);
			player = sessionInfo.player;

			// Listens for when the ExoPlayer state changes
			q0.a listener = new q0.a() {
				public int retryCount = 0;

				@Override
				public void o(h.i.b.b.a0 e) {
					// In case of errors, attempt to retry 5 times before giving up
					if (e.g == 0) {
						h.i.b.b.k1.g_2.g(e.g == 0);
						Objects.requireNonNull(e.k);
						if (((IOException) e.k) instanceof h.i.b.b.l1.w.d_2) {
							h.i.b.b.k1.g_2.g(e.g == 0);
							Objects.requireNonNull(e.k);
							new StringBuilder().append("Got error on url: ").append(((h.i.b.b.l1.w.d_2) (IOException) e.k).g.a_4).toString();
						}
					}
					// Errors one to five each increment retryCount and call player.G with
					// mediaSource. The sixth error reaches the else branch, which logs the
					// failure, shows the error dialog, switches a PlaybackHost to the program
					// guide, goes IDLE and cancels the timer.
					if (retryCount < 5) {
						e.getMessage();
						retryCount++;
						player.G(mediaSource, true, true);
					} else {
						// After 5 retries, give up
						e.getMessage();
						Analytics.logPlaybackError(currentItem.id, currentItem.title, currentItem.description, e.getMessage());
						showErrorDialog(getActivity(), getString(R.string.video_error_unknown_error));
						progressBar.setVisibility(View.GONE);
						Activity activity = getActivity();
						if (activity instanceof PlaybackHost) {
							((PlaybackHost) activity).showScreen(PlaybackHost.Screen.PROGRAM_GUIDE);
						}
						player.P(false);
						playbackState = PlaybackState.IDLE;
						updatePlaybackState(playbackState);
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
					}
				}

				@Override
				public void b() {

				}

				@Override
				public void s(x0 timeline, int reason) {
					p0.j(this, timeline, reason);
				}

				@Override
				public void g(boolean b) {

				}

				@Override
				public void n(x0 timeline, Object manifest, int reason) {
					if (!currentItem.isLive) {
						long duration = player.getDuration();
					}
				}

				@Override
				public void d(int state) {
					p0.d(this, state);
				}

				@Override
				public void B(g0 unused, h.i.b.b.j1.h_2 trackSelectionArray) {


				}

				@Override
				public void e(boolean playWhenReady, int playbackState) {
					if (playbackState == 2) {
						// Buffering
						progressBar.setVisibility(View.VISIBLE);

					} else if (playbackState == 3) {
						// Ready
						long duration = player.getDuration();
						progressBar.setVisibility(View.GONE);
						// Reaching the ready state resets retryCount, so five failed attempts only
						// count against the limit when no ready state comes between them.
						retryCount = 0;
						// The position is saved when the player is ready but not set to play, and
						// captions are reapplied on every ready state.
						if (!playWhenReady) {
							saveWatchedPosition();
						}
						SessionHelper.applyCaptions(captionsEnabled, sessionInfo.trackSelector);
					} else if (playbackState == 4) {
						// Ended
						updatePlaybackState(PlayerFragment.this.playbackState = PlaybackState.IDLE);
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						// A live stream that ends shows an error dialog. A recording that ends
						// sends a PlaybackHost to the DVR screen; other hosts only get the IDLE
						// state and the cancelled timer.
						if (currentItem.isLive) {
							showErrorDialog(getActivity(), getString(R.string.video_error_live_stream_ended));
							PlayerFragment.this.setPlaybackEnabled(false);
						} else {
							if (getActivity() instanceof PlaybackHost) {
								((PlaybackHost) getActivity()).showScreen(PlaybackHost.Screen.DVR);
								PlayerFragment.this.setPlaybackEnabled(false);
							}
						}
					}
				}

				@Override
				public void L(boolean b) {
					p0.a(this, b);
				}

				@Override
				public void G(n0 n0) {

				}

				@Override
				public void h(int i) {

				}

				@Override
				public void E(boolean b) {

				}

				@Override
				public void onRepeatModeChanged(int i) {

				}
			};
			// Register listeners with the player
			player.R();
			player.c.h_4.addIfAbsent(new h.i.b.b.s.a(listener));
			playerView.setPlayer(player);
			// This must follow the session creation above, because setCaptionsEnabled uses
			// sessionInfo.trackSelector; the default is off when nothing is stored.
			setCaptionsEnabled(getActivity().getSharedPreferences("captions_preference", Context.MODE_PRIVATE).getBoolean("captions_enabled", false));
	}

	@Override
	public void onStop() {
		super.onStop();
		player.P(false);
		player.H();
	}

	/**
	 * updatePlaybackState handles all four values.
	 */
	public enum PlaybackState {
		PLAYING, PAUSED, BUFFERING, IDLE
	}

	/**
	 * The code shown only assigns LOCAL; pausing and progress reporting run only for LOCAL.
	 */
	public enum PlaybackLocation {
		LOCAL,
		REMOTE
	}

	public enum Platform {
		Android,
		AndroidTV,
		FireTV
	}

	/**
	 * Runs on the Timer thread and posts each tick to handler. lastReportTime starts when the
	 * reporter is built, so with ticks at 100 ms and every 1000 ms after, the first report comes
	 * on the tick at 60 100 ms, the first time the elapsed time exceeds 60 000. reportCount starts
	 * at 0 again in each new reporter.
	 */
	public class ProgressReporter extends TimerTask {
		public long lastReportTime = System.currentTimeMillis();
		public int reportCount = 0;

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playbackLocation == PlaybackLocation.LOCAL) {
						int mediaPosition = (int) playerView.getPlayer().getCurrentPosition();
						long currentTimeMillis = System.currentTimeMillis();
						if (currentTimeMillis - lastReportTime > 60000) {
							// Live items send a watch report; recordings copy the position into
							// recording and then save it through saveWatchedPosition.
							if (currentItem.isLive) {
								ApiClient.reportLiveWatch(currentItem.id, captionsEnabled);
								Analytics.logLiveProgress(currentItem.title, currentItem.description, platform != null ? platform.toString() : "Android", reportCount, captionsEnabled);
							} else {
								if (recording != null) {
									recording.setWatchedPosition(mediaPosition);
								}
								saveWatchedPosition();
								Analytics.logRecordingProgress(currentItem.title, currentItem.description, platform != null ? platform.toString() : "Android", reportCount, captionsEnabled);
							}
							lastReportTime = currentTimeMillis;
							reportCount++;
						}
						// The next button is dimmed on every local tick, whether or not a report
						// was sent.
						setControlVisible(false, nextButton);
					}
				}
			});
		}
	}
}
