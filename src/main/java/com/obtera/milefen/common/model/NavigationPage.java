/*
 * Holds a browsable page as plain mutable data. A page has a title and an ordered list of rows,
 * each row has a title and a list of items, and each item describes one piece of content with its
 * artwork, progress, flags and ratings. Nothing here computes or validates. Setters store the
 * references they are given and getters return those same references, so a caller that changes a
 * returned list changes the page itself.
 */
package com.obtera.milefen.common.model;

import java.util.List;

public class NavigationPage {

    /**
     * Null until setRows is called, because no empty default is created, so readers must handle a
     * page that has no rows.
     */
    private List<NavigationRow> rows;
    private String title;

    public List<NavigationRow> getRows() {
        return rows;
    }

    public String getTitle() {
        return title;
    }

    public void setRows(List<NavigationRow> rows) {
        this.rows = rows;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A titled group of items inside a page; like the page's rows, its item list starts as null.
     */
    public static class NavigationRow {
        private List<NavigationItem> items;
        private String title;

        public List<NavigationItem> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public void setItems(List<NavigationItem> items) {
            this.items = items;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Every primitive field starts at its language default until it is set: numbers at 0 and flags
     * at false. An item that was never given a season, episode or progress therefore reads as 0
     * rather than as absent.
     */
    public static class NavigationItem {

        /**
         * The type field is a plain reference, so an item whose type was never set returns null
         * from getType, not any of these constants.
         */
        public enum Type {
            MOVIE,
            SERIES,
            SEASON,
            EPISODE,
            SPECIAL,
            VIDEO,
        }

        private String backgroundUrl;
        private String description;
        /**
         * Kept as text, so no unit or format is imposed here; the same holds for rating and year.
         */
        private String duration;
        private int episodeNumber;
        private String episodeTitle;
        private List<String> externalSources;

        private String id;
        private String posterImageUrl;
        private String previewUrl;
        /**
         * Progress is stored twice, as a percentage and as seconds, and each is set on its own.
         * Nothing keeps the two in step or limits the percentage to 0 to 100, so a caller that
         * changes one must update the other.
         */
        private int progressPercent;
        private int progressSeconds;
        private String providerId;

        private String rating;
        /**
         * The list is not checked, so one item may hold several reviews, including more than one
         * from the same provider.
         */
        private List<Review> reviews;
        private int seasonNumber;
        private String title;
        private Type type;
        private String year;

        /**
         * These three flags are independent of each other and of the progress fields; for example,
         * watched can be true while progress is 0.
         */
        private boolean playable;
        private boolean selected;
        private boolean watched;

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getDuration() {
            return duration;
        }

        public int getEpisodeNumber() {
            return episodeNumber;
        }

        public String getEpisodeTitle() {
            return episodeTitle;
        }

        public List<String> getExternalSources() {
            return externalSources;
        }

        public String getId() {
            return id;
        }

        public String getPosterImageUrl() {
            return posterImageUrl;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public int getProgressPercent() {
            return progressPercent;
        }

        public int getProgressSeconds() {
            return progressSeconds;
        }

        public String getProviderId() {
            return providerId;
        }

        public String getRating() {
            return rating;
        }

        public List<Review> getReviews() {
            return reviews;
        }

        public int getSeasonNumber() {
            return seasonNumber;
        }

        public String getTitle() {
            return title;
        }

        public Type getType() {
            return type;
        }

        public String getYear() {
            return year;
        }

        public boolean isPlayable() {
            return playable;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isWatched() {
            return watched;
        }

        public void setBackgroundUrl(String backgroundUrl) {
            this.backgroundUrl = backgroundUrl;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setEpisodeNumber(int episodeNumber) {
            this.episodeNumber = episodeNumber;
        }

        public void setEpisodeTitle(String episodeTitle) {
            this.episodeTitle = episodeTitle;
        }

        public void setExternalSources(List<String> externalSources) {
            this.externalSources = externalSources;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPlayable(boolean playable) {
            this.playable = playable;
        }

        public void setPosterImageUrl(String posterImageUrl) {
            this.posterImageUrl = posterImageUrl;
        }

        public void setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
        }

        public void setProgressPercent(int progressPercent) {
            this.progressPercent = progressPercent;
        }

        public void setProgressSeconds(int progressSeconds) {
            this.progressSeconds = progressSeconds;
        }

        public void setProviderId(String providerId) {
            this.providerId = providerId;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setReviews(List<Review> reviews) {
            this.reviews = reviews;
        }

        public void setSeasonNumber(int seasonNumber) {
            this.seasonNumber = seasonNumber;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void setWatched(boolean watched) {
            this.watched = watched;
        }

        public void setYear(String year) {
            this.year = year;
        }

        /**
         * The constructor is private, so only code inside NavigationPage or reflective
         * instantiation can create a Review, after which the setters fill it.
         */
        public static class Review {
            public enum Provider {
                IMDB,
                ROTTEN_AUDIENCE,
                ROTTEN_CRITIC,
            }

            private Provider provider;
            /**
             * Kept as text, so each provider's own format passes through without conversion.
             */
            private String rating;

            private Review() {
            }

            public Provider getProvider() {
                return provider;
            }

            public String getRating() {
                return rating;
            }

            public void setProvider(Provider provider) {
                this.provider = provider;
            }

            public void setRating(String rating) {
                this.rating = rating;
            }
        }
    }
}
