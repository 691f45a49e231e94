/*
 * Carries the options for one media picking request: media type, minimum and maximum count,
 * request code and preselected items. Each chained setter changes this same instance and returns
 * it. Only type, min and max go into a Parcel, written and read in that order, so writeToParcel
 * and the Parcel constructor must stay in step. A copy rebuilt from a Parcel has
 * DEFAULT_REQUEST_CODE and an empty pickerData.
 */
package com.zalvora.fighter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaParameter implements Parcelable {

    /**
     * Values stored in type; picture(), video() and audio() set them, and picture is the default.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    /**
     * 默认 requestCode
     */
    public static final int DEFAULT_REQUEST_CODE = 1001;

    public static final int RESULT_OK = 1000;

    /**
     * Intent Extras：选择媒体参数
     */
    public static final String PICKER_MEDIA = "PickerMediaOptions";

    /**
     * Intent Extras：选择媒体数据
     */
    public static final String PICKER_MEDIA_DATA = "PickerMedia";

    /**
     * 选择类型
     */
    private int type = TYPE_PICTURE;

    /**
     * 选择最小
     */
    private int min = 1;

    /**
     * 选择最大
     */
    private int max = 1;

    /**
     * 请求代码
     */
    private int requestCode = DEFAULT_REQUEST_CODE;

    /**
     * 选择媒体数据
     */
    private final ArrayList<MediaModel> pickerData = new ArrayList<>();

    public PickerMediaParameter() {
    }

    /**
     * Reads the three ints in the same order writeToParcel wrote them; requestCode and pickerData
     * keep their field defaults.
     */
    protected PickerMediaParameter(Parcel in) {
        this.type = in.readInt();
        this.min = in.readInt();
        this.max = in.readInt();
    }


    public int getType() {
        return type;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in this parameter.
     */
    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    public PickerMediaParameter picture() {
        this.type = TYPE_PICTURE;
        return this;
    }

    public PickerMediaParameter video() {
        this.type = TYPE_VIDEO;
        return this;
    }

    public PickerMediaParameter audio() {
        this.type = TYPE_AUDIO;
        return this;
    }

    /**
     * Nothing ties min to max; both default to 1, so a request that sets neither asks for exactly
     * one item.
     */
    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    /**
     * Replaces rather than appends: the final list is cleared and refilled, so calling this twice
     * keeps only the second list.
     */
    public PickerMediaParameter pickerData(List<MediaModel> media) {
        this.pickerData.clear();
        this.pickerData.addAll(media);
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.min);
        dest.writeInt(this.max);
    }

    /**
     * Lets the Parcelable framework rebuild instances through the Parcel constructor.
     */
    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel source) {
            return new PickerMediaParameter(source);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
}
