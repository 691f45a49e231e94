/*
 * Carries a media file's path and type code between screens, as a Parcelable or through Java
 * serialization.
 */
package com.zalvora.fighter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A media file on the device; type as in PickerMediaParameter (1 picture, 2 video, 3 audio).
 */
public class MediaModel implements Parcelable, Serializable {
    private final String path;
    /**
     * PickerMediaAdapter compares this with TYPE_AUDIO to show a file name instead of a thumbnail.
     */
    private final int type;

    public MediaModel(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written path then type; createFromParcel reads them back in this order, so both sides
        // must change together.
        dest.writeString(path);
        dest.writeInt(type);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in.readString(), in.readInt());
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
