/*
 * Stand-in for the Android TV companion library's
 * com.google.android.media.tv.companionlibrary.model.Program: one programme of a channel, made
 * with Program.Builder. Only the members the app uses.
 */
package com.google.android.media.tv.companionlibrary.model;

public final class Program {
    private String title;
    private String description;
    private long startTimeUtcMillis;
    private long endTimeUtcMillis;
    private String posterArtUri;
    private String thumbnailUri;
    private String[] canonicalGenres;
    private byte[] internalProviderData;

    private Program() {
    }

    public long getStartTimeUtcMillis() {
        return startTimeUtcMillis;
    }

    public static final class Builder {
        private final Program program = new Program();

        public Builder setTitle(String title) {
            program.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            program.description = description;
            return this;
        }

        public Builder setStartTimeUtcMillis(long startTimeUtcMillis) {
            program.startTimeUtcMillis = startTimeUtcMillis;
            return this;
        }

        public Builder setEndTimeUtcMillis(long endTimeUtcMillis) {
            program.endTimeUtcMillis = endTimeUtcMillis;
            return this;
        }

        public Builder setPosterArtUri(String posterArtUri) {
            program.posterArtUri = posterArtUri;
            return this;
        }

        public Builder setThumbnailUri(String thumbnailUri) {
            program.thumbnailUri = thumbnailUri;
            return this;
        }

        public Builder setCanonicalGenres(String[] canonicalGenres) {
            program.canonicalGenres = canonicalGenres;
            return this;
        }

        public Builder setInternalProviderData(byte[] internalProviderData) {
            program.internalProviderData = internalProviderData;
            return this;
        }

        /** Throws IllegalArgumentException unless the programme starts before it ends. */
        public Program build() {
            if (program.startTimeUtcMillis >= program.endTimeUtcMillis) {
                throw new IllegalArgumentException("This program must have defined start and end times");
            }
            Program built = new Program();
            built.title = program.title;
            built.description = program.description;
            built.startTimeUtcMillis = program.startTimeUtcMillis;
            built.endTimeUtcMillis = program.endTimeUtcMillis;
            built.posterArtUri = program.posterArtUri;
            built.thumbnailUri = program.thumbnailUri;
            built.canonicalGenres = program.canonicalGenres;
            built.internalProviderData = program.internalProviderData;
            return built;
        }
    }
}
