/*
 * Keeps a progress listener on the current Cast session's media client and, while media plays,
 * logs a watching event to Analytics at most once a minute. The event is a recording or a channel
 * event, depending on the media's "streamType" custom data. Each start looks up the session and
 * client again and stops the service when either is missing. monitoredClient and progressListener
 * are shared between starts and onDestroy, so the last listener can be removed before a new one is
 * added or the service ends.
 */
package com.milefen.android.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import app.analytics.Analytics;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONException;

public class CastMonitorService extends Service {

    public CastContext castContext;
    public CastSession castSession;

    /**
     * Wall-clock time in ms of the last analytics log; 0 makes the first playing update log at
     * once, since the gap is then far above 60000.
     */
    public long lastRecordTime = 0;
    /**
     * The listener of the last start and the client it is on; a new start or onDestroy removes it.
     */
    public RemoteMediaClient monitoredClient;
    public RemoteMediaClient.ProgressListener progressListener;

    public CastMonitorService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        castContext = CastContext.getSharedInstance(this);

        castSession = castContext.getSessionManager().getCurrentCastSession();

        if (castSession == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Reset so that the listener added below logs on its first playing update.
        lastRecordTime = 0;

        // Without this removal, a second start would leave the old listener attached and both
        // would log.
        if (monitoredClient != null) {
            monitoredClient.removeProgressListener(progressListener);
        }
        monitoredClient = remoteMediaClient;
        progressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progressMs, long durationMs) {
                if (remoteMediaClient == null) {
                    return;
                }

                MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();

                // Updates while paused or buffering log nothing and leave lastRecordTime
                // unchanged.
                if (remoteMediaClient.isPlaying()) {
                    if (mediaInfo == null) return;

                    try {
                        // A missing "streamType" key makes getString throw JSONException, which is
                        // caught below, so that update logs nothing.
                        String streamType = mediaInfo.getCustomData().getString("streamType");

                        //send analytics every minute
                        if (System.currentTimeMillis() - lastRecordTime > 60000) {
                            // Only the exact value "RECORDING" is logged as a recording; any other
                            // value, including a different case, is logged as a channel.
                            if ("RECORDING".equals(streamType)) {
                                Analytics.logWatchingRecording(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE), mediaInfo.getMetadata().getString(MediaMetadata.KEY_SUBTITLE), "Chromecast", (int) progressMs, false);
                            } else {
                                Analytics.logWatchingChannel(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE), mediaInfo.getMetadata().getString(MediaMetadata.KEY_SUBTITLE), "Chromecast", (int) progressMs, false);
                            }
                            // The timer restarts only when a log is sent: with a log at time 0, an
                            // update at 60000 is skipped and one at 60001 logs.
                            lastRecordTime = System.currentTimeMillis();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        // Asks for progress updates every 1000 ms.
        remoteMediaClient.addProgressListener(progressListener, 1000);

        // START_STICKY lets the system restart the service after it is killed, and onStartCommand
        // then attaches a listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (monitoredClient != null) {
            monitoredClient.removeProgressListener(progressListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
