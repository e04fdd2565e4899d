package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2.11's {@code DefaultRenderersFactory} (ExoPlayer is not served here): the stand-in player renders nothing. */
public class DefaultRenderersFactory implements RenderersFactory {
    /**
     * The context is ignored here, while ExoPlayer keeps it to build its renderers.
     */
    public DefaultRenderersFactory(Context context) {
    }
}
