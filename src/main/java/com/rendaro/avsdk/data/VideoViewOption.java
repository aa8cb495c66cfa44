package com.rendaro.avsdk.data;

import android.os.Parcelable;

/**
 * Position and size of a video view (the small picture); right and bottom follow from them.
 * Subclasses write the fields to a parcel.
 */
public abstract class VideoViewOption implements Parcelable {

    protected int left;
    protected int top;
    protected int width;
    protected int height;

    public VideoViewOption() {
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return left + width;
    }

    public int getBottom() {
        return top + height;
    }

    @Override
    public String toString() {
        return "VideoViewOption left = " + left + ", top = " + top + ", width = " + width + ", height = " + height;
    }
}
