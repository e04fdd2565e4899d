/*
 * Makes an Episode Parcelable by writing eight of its fields in a fixed order and reading them
 * back in the same order through CREATOR.
 */
package com.milefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtera.milefen.common.model.Episode;

public class ParcelableEpisode extends Episode implements Parcelable {
    public ParcelableEpisode(Episode episode) {
        super(episode);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Order and types must match the Parcel constructor exactly, or every later field reads
     * shifted values; a new field has to be added in both places.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getTitle());
        out.writeInt(getDuration());
        out.writeString(getAirTime());
        out.writeInt(getSeasonNumber());
        out.writeInt(getEpisodeNumber());
        out.writeString(getEpisodeTitle());
        out.writeString(getPrimaryImageUrl());
        out.writeString(getProgramID());
    }

    public static final Parcelable.Creator<ParcelableEpisode> CREATOR =
            new Parcelable.Creator<ParcelableEpisode>() {
                @Override
                public ParcelableEpisode createFromParcel(Parcel parcel) {
                    return new ParcelableEpisode(parcel);
                }

                @Override
                public ParcelableEpisode[] newArray(int size) {
                    return new ParcelableEpisode[size];
                }
            };

    /**
     * Starts from Episode's no-argument constructor, so any Episode fields not written above keep
     * their defaults after unparcelling.
     */
    public ParcelableEpisode(Parcel in) {
        setTitle(in.readString());
        setDuration(in.readInt());
        setAirTime(in.readString());
        setSeasonNumber(in.readInt());
        setEpisodeNumber(in.readInt());
        setEpisodeTitle(in.readString());
        setPrimaryImageUrl(in.readString());
        setProgramID(in.readString());
    }
}
