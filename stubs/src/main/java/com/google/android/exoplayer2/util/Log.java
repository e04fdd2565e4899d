package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2.11's {@code Log} (ExoPlayer is not served here): only the log level the
 * app sets. The stand-in player writes no log.
 */
public final class Log {
    public static final int LOG_LEVEL_ALL = 0;

    private static int logLevel = LOG_LEVEL_ALL;

    private Log() {
    }

    public static void setLogLevel(int logLevel) {
        Log.logLevel = logLevel;
    }
}
