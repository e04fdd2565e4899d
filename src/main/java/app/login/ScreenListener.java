/*
 * Declares the screen switching that the TV activity implements; WaitForGuideDataTask casts its
 * activity to this interface to call onDismiss.
 */
package app.login;

/**
 * The TV activity's screens and the calls that move between them: the guide's side panel, the
 * player and the first-run tasks select a screen, end the first-run screen or go back to the
 * channel the TV starts on.
 */
public interface ScreenListener {

    /**
     * The values passed to onScreenSelected.
     */
    enum Screen { OOBE, PLAYER, PROGRAM_GUIDE, VOD, DVR, SEARCH }

    /** Leaves the current screen and shows this one. */
    void onScreenSelected(Screen screen);

    /** The first-run screen is done: the user and the guide data are loaded. */
    void onDismiss();

    /** Tunes the channel the TV starts on (the server's first channel or the last one tuned). */
    void onReset();
}
