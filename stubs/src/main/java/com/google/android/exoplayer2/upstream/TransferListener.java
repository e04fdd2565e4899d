package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.11's {@code TransferListener} (ExoPlayer is not served here): the stand-in reports no transfers. */
public interface TransferListener {
}
