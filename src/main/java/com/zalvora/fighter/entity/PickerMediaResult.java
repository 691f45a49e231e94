/*
 * Holds the outcome of one picking request: the request code it answers and the chosen media.
 * isPicker turns true only when addData is called, even if the list passed is empty.
 */
package com.zalvora.fighter.entity;

import java.util.ArrayList;

public class PickerMediaResult {
    /**
     * 请求代码
     */
    private final int requestCode;

    /**
     * 媒体数据结果
     */
    private final ArrayList<MediaModel> resultData = new ArrayList<>();

    /**
     * 是否选取
     */
    private boolean isPicker = false;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isPicker() {
        return isPicker;
    }

    /**
     * Replaces any earlier data rather than appending to it.
     */
    public void addData(ArrayList<MediaModel> data) {
        isPicker = true;
        resultData.clear();
        resultData.addAll(data);
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
