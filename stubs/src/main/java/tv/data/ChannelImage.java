/*
 * Stand-in for the programme-guide library's tv.data.ChannelImage: the logo of a channel that an
 * image callback is loading. Only the member the app reads.
 */
package tv.data;

public class ChannelImage {
    public final String logoUrl;

    public ChannelImage(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
