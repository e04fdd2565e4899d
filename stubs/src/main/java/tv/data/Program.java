/*
 * Stand-in for the programme-guide library's tv.data.Program: one programme of a channel, built
 * with Program.Builder. Programmes order by start time. Only the members the app uses.
 */
package tv.data;

public class Program implements Comparable<Program> {
    public long channelId;
    public String title;
    public String description;
    public long startTimeMs;
    public long endTimeMs;
    /** Encoded with GenreUtils.encode. */
    public String genres;
    public String posterArtUri;
    public String thumbnailUri;

    @Override
    public int compareTo(Program other) {
        return Long.compare(startTimeMs, other.startTimeMs);
    }

    public static class Builder {
        public final Program program = new Program();

        public Program build() {
            return program;
        }
    }
}
