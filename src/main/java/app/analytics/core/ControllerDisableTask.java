/*
 * Disables the owner's media controller when run; the controller is read at execution time, and a
 * null one is skipped.
 */
package app.analytics.core;

public final class ControllerDisableTask extends BackgroundTask {

    public final VideoPlayerView owner;

    public ControllerDisableTask(VideoPlayerView owner, int adWidth, int playerHeight) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        CustomMediaController controller = owner.mediaController;
        if (null != controller) {
            controller.disableControls();
        }
    }
}
