/*
 * Reads the media loaded in the current cast session through one shared instance. Any missing
 * link, from the cast context down to the remote media client, gives null instead of failing.
 */
package com.milefen.android.mobile.expandedcontrols;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * The media that the current cast session has loaded, for the expanded controller.
 */
public class CastHelper {
    /**
     * Created eagerly with the class and holds no state, so every caller shares it.
     */
    private static final CastHelper instance = new CastHelper();

    public static CastHelper getInstance() {
        return instance;
    }

    /** Null without a cast context, a session or loaded media. */
    public MediaInfo getMediaInfo() {
        CastContext castContext = CastContext.getSharedInstance();
        CastSession session = castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
        if (session == null || session.getRemoteMediaClient() == null) {
            return null;
        }
        return session.getRemoteMediaClient().getMediaInfo();
    }
}
