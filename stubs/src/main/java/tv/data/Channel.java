/*
 * Stand-in for the programme-guide library's tv.data.Channel: one channel of the guide, as a
 * ChannelRepository hands it out. Only the members the app reads, writes or overrides.
 */
package tv.data;

import android.content.Context;

import tv.util.ImageLoader;

public class Channel {
    /** Key of the channel in its repository. */
    public long id;
    public String packageName;
    public String inputId;
    public String type;
    public String displayNumber;
    public String name;
    public String description;
    public boolean browsable;
    public boolean searchable;
    public boolean visible;

    /** The number as the guide shows it: trimmed, empty for none. */
    public static String formatNumber(String displayNumber) {
        return displayNumber == null ? "" : displayNumber.trim();
    }

    public void copyFrom(Channel other) {
        id = other.id;
        packageName = other.packageName;
        inputId = other.inputId;
        type = other.type;
        displayNumber = other.displayNumber;
        name = other.name;
        description = other.description;
        browsable = other.browsable;
        searchable = other.searchable;
        visible = other.visible;
    }

    public String getLogoUrl() {
        return null;
    }

    public boolean hasLogo() {
        return getLogoUrl() != null;
    }

    /** A plain channel has no logo of its own, so there is nothing to load; subclasses that have one override this. */
    public void loadLogo(Context context, int maxWidth, int maxHeight, int flags,
            ImageLoader.ImageLoadCallback callback) {
    }
}
