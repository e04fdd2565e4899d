/*
 * Stand-in for the programme-guide library's tv.util.GenreUtils: genres encoded into the one
 * string a Program keeps. Only the member the app calls.
 */
package tv.util;

public class GenreUtils {
    private static final String DELIMITER = ",";

    /** The genres joined with commas, or null for none. */
    public static String encode(String... genres) {
        if (genres == null || genres.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String genre : genres) {
            if (sb.length() > 0) {
                sb.append(DELIMITER);
            }
            sb.append(genre);
        }
        return sb.toString();
    }
}
