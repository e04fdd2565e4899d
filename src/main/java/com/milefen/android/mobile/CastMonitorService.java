package com.milefen.android.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.cast.MediaInfo;

import app.analytics.Analytics;

import h.j.b.c.d.s.b;
import h.j.b.c.d.s.d_2;
import h.j.b.c.d.s.m.h_2;

import org.json.JSONException;

/**
 * Once started, registers a callback on the cast session's remoteMediaClient and sends watching
 * analytics at most once a minute while it reports playing.
 */
public class CastMonitorService extends Service {

    public b castContext;
    public d_2 castSession;

    public long lastRecordTime = 0;

    public CastMonitorService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        castContext = b.c(this);

        castSession = castContext.b().c();

        // With no session there is nothing to monitor, so the service stops and asks not to be
        // restarted.
        if (castSession == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        final h_2 remoteMediaClient = castSession.m();

        if (remoteMediaClient == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Reset so the first playing callback after a start logs at once instead of waiting out a
        // minute from an earlier start.
        lastRecordTime = 0;

        remoteMediaClient.c(new h_2.d_2() {
            @Override
            public void a(long l, long l2) {
                if (remoteMediaClient == null) {
                    return;
                }

                MediaInfo mm = remoteMediaClient.g();

                if (remoteMediaClient.p()) {
                    if (mm == null) return;

                    try {
                        // getString throws JSONException when "streamType" is missing, so that
                        // callback logs nothing and lastRecordTime stays unchanged.
                        String streamType = mm.r.getString("streamType");

                        //send analytics every minute
                        if (System.currentTimeMillis() - lastRecordTime > 60000) {
                            // Any streamType other than "RECORDING", including null, is logged as
                            // a channel.
                            if ("RECORDING".equals(streamType)) {
                                Analytics.logWatchingRecording(mm.d.x("com.google.android.gms.cast.metadata.TITLE"), mm.d.x("com.google.android.gms.cast.metadata.SUBTITLE"), "Chromecast", (int) l, false);
                            } else {
                                Analytics.logWatchingChannel(mm.d.x("com.google.android.gms.cast.metadata.TITLE"), mm.d.x("com.google.android.gms.cast.metadata.SUBTITLE"), "Chromecast", (int) l, false);
                            }
                            lastRecordTime = System.currentTimeMillis();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, 1000);

        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
