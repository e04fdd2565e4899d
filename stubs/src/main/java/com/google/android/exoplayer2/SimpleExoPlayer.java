package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.11's {@code SimpleExoPlayer} (ExoPlayer is not served here). It "plays"
 * a media source on a clock: no decoding, no picture, no sound.
 * <ul>
 * <li>{@link #prepare} goes to BUFFERING and loads the source on a background thread (a DASH
 * manifest or HLS playlist is fetched through the source's data source factory; a progressive
 * source is only opened). Then, on the application looper, the timeline is reported and the
 * player goes to READY; a load that fails goes to IDLE and reports a source
 * {@link ExoPlaybackException}.</li>
 * <li>Duration: a DASH manifest's {@code mediaPresentationDuration} when it is static, the sum of
 * an HLS playlist's segments when it has {@code #EXT-X-ENDLIST}; everything else (live streams,
 * progressive files) is {@link C#TIME_UNSET} and plays on without end.</li>
 * <li>The position runs on {@link SystemClock#elapsedRealtime()} while READY with play-when-ready
 * set; with a known duration the player goes to ENDED when the position reaches it.</li>
 * <li>A seek moves the position (kept between 0 and a known duration) and, once prepared, passes
 * through BUFFERING back to READY.</li>
 * <li>DRM session managers and ads are taken and ignored: nothing is decrypted and no ads play.</li>
 * </ul>
 * Listeners are told synchronously of changes the app makes, and of changes that come from loading
 * or the clock through a {@link Handler} on the application looper (the looper of the thread that
 * made the player, else the main looper). There is one window, index 0.
 */
public class SimpleExoPlayer implements Player {
    private final Looper applicationLooper;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            onEndOfMedia();
        }
    };

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isPlaying;
    private long durationMs = C.TIME_UNSET;
    /** The position at {@link #anchorRealtimeMs}. */
    private long positionMs;
    private long anchorRealtimeMs;
    /** Bumped by every prepare, stop and release, so that a stale load or seek is dropped. */
    private int generation;
    private boolean released;

    SimpleExoPlayer(Context context) {
        Looper looper = Looper.myLooper();
        applicationLooper = looper != null ? looper : Looper.getMainLooper();
        handler = new Handler(applicationLooper);
    }

    @Override
    public Looper getApplicationLooper() {
        return applicationLooper;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        syncPosition();
        final int loadGeneration = ++generation;
        handler.removeCallbacks(endOfMedia);
        if (resetPosition) {
            positionMs = 0;
        }
        if (resetState) {
            durationMs = C.TIME_UNSET;
        }
        // No listener's onLoadingChanged is ever called here, while ExoPlayer reports loading as
        // it fetches the source.
        setState(STATE_BUFFERING);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                long loadedDurationMs;
                try {
                    loadedDurationMs = mediaSource.loadDurationMs();
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadGeneration == generation) {
                                onLoadError(e);
                            }
                        }
                    });
                    return;
                }
                final long result = loadedDurationMs;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration == generation) {
                            onPrepared(result);
                        }
                    }
                });
            }
        }, "ExoPlayer stand-in loader");
        // A later prepare, stop or release does not end this thread here: its result is only
        // dropped by the generation check, while ExoPlayer cancels its loads when it releases the
        // source.
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        syncPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        updateIsPlaying();
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /** The stand-in has one window; the index is not checked. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (released) {
            return;
        }
        syncPosition();
        // C.TIME_UNSET, which ExoPlayer takes as the window's default position, becomes 0 here:
        // Math.max(0, Long.MIN_VALUE + 1) is 0, so a live stream seeks to its start.
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (state == STATE_IDLE || state == STATE_BUFFERING) {
            // Not prepared yet (or still loading): the position is kept for when it is.
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
            return;
        }
        setState(STATE_BUFFERING);
        final int seekGeneration = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekGeneration == generation && state == STATE_BUFFERING) {
                    setState(STATE_READY);
                    for (EventListener listener : listeners) {
                        listener.onSeekProcessed();
                    }
                }
            }
        });
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public void stop(boolean reset) {
        if (released) {
            return;
        }
        syncPosition();
        generation++;
        handler.removeCallbacks(endOfMedia);
        if (reset) {
            positionMs = 0;
            durationMs = C.TIME_UNSET;
            for (EventListener listener : listeners) {
                listener.onTimelineChanged(Timeline.EMPTY, TIMELINE_CHANGE_REASON_RESET);
            }
        }
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        syncPosition();
        generation++;
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
        isPlaying = false;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying) {
            return positionMs;
        }
        long position = positionMs + (SystemClock.elapsedRealtime() - anchorRealtimeMs);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getContentDuration() {
        return getDuration();
    }

    private void onPrepared(long loadedDurationMs) {
        durationMs = loadedDurationMs;
        if (durationMs != C.TIME_UNSET && positionMs > durationMs) {
            positionMs = durationMs;
        }
        Timeline timeline = new Timeline(durationMs);
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PREPARED);
        }
        setState(STATE_READY);
    }

    private void onLoadError(IOException e) {
        setState(STATE_IDLE);
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void onEndOfMedia() {
        syncPosition();
        if (isPlaying && durationMs != C.TIME_UNSET && positionMs >= durationMs) {
            positionMs = durationMs;
            setState(STATE_ENDED);
        } else {
            scheduleEndOfMedia();
        }
    }

    private void setState(int newState) {
        syncPosition();
        if (state != newState) {
            state = newState;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        }
        updateIsPlaying();
    }

    private void updateIsPlaying() {
        boolean nowPlaying = !released && playWhenReady && state == STATE_READY;
        if (nowPlaying != isPlaying) {
            syncPosition();
            isPlaying = nowPlaying;
            for (EventListener listener : listeners) {
                listener.onIsPlayingChanged(nowPlaying);
            }
        }
        scheduleEndOfMedia();
    }

    private void scheduleEndOfMedia() {
        handler.removeCallbacks(endOfMedia);
        if (isPlaying && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    /** Folds the time played since the last anchor into {@link #positionMs}. */
    private void syncPosition() {
        positionMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }
}
