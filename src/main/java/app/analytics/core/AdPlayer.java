/*
 * Declares the playback controls and state queries an ad player must provide.
 */
package app.analytics.core;

public interface AdPlayer {

    void play();

    void pause();

    void reset();

    void release();

    int getPosition();

    SortOrder getState();

    boolean isPlaying();

}
