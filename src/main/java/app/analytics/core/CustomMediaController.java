/*
 * Defines a MediaController base whose subclasses must supply a playback mode setter and a way to
 * enable or disable their controls.
 */
package app.analytics.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.MediaController;

@SuppressLint("ViewConstructor")
public abstract class CustomMediaController extends MediaController {
    public CustomMediaController(Context context) {
        super(context);
    }

    public abstract void setPlaybackMode(int playbackMode);

    public abstract void enableControls();

    public abstract void disableControls();

    public interface Listener {
    }
}
