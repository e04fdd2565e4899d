/*
 * Provides a comparable type whose instances all compare equal to one another.
 */
package app.analytics.core;

public final class SortOrder implements Comparable<SortOrder> {

    @Override
    public int compareTo(SortOrder other) {
        return 0;
    }
}
