package app.dvr.dialog;

/** Interface for handling the user completing an action that affects recordings. */
public interface ActionDoneListener {
    /** Called to alert a listener that a user has successfully performed an action. */
    void onDone();
}
