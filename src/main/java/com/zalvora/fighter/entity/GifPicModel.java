/*
 * Holds a GIF frame's path and time and carries them between components as a Parcelable.
 */
package com.zalvora.fighter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One frame of a GIF: the picture's path and when it was added.
 */
public class GifPicModel implements Parcelable {
    private final String path;
    private final long time;

    public GifPicModel(String path, long time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written path then time; createFromParcel reads them back in this order, so both sides
        // must change together.
        dest.writeString(path);
        dest.writeLong(time);
    }

    public static final Creator<GifPicModel> CREATOR = new Creator<GifPicModel>() {
        @Override
        public GifPicModel createFromParcel(Parcel in) {
            return new GifPicModel(in.readString(), in.readLong());
        }

        @Override
        public GifPicModel[] newArray(int size) {
            return new GifPicModel[size];
        }
    };
}
