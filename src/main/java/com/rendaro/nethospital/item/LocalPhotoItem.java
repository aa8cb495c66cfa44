/*
 * A photo entry that travels in Intents and Bundles as a Parcelable, holding an album id and a
 * path or address. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order, photoId and then path, and CREATOR rebuilds each item through that constructor.
 */
package com.rendaro.nethospital.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户选择或拍摄的一张照片（本地路径或网络地址）；无路径的一项用作“添加”按钮的占位。
 */
public class LocalPhotoItem implements Parcelable {
    /** 相册中的照片编号 */
    private String photoId;
    /** 照片路径或地址 */
    public String path;

    public LocalPhotoItem() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote, photoId first and then path; swapping them
     * would silently exchange the two values.
     */
    protected LocalPhotoItem(Parcel in) {
        photoId = in.readString();
        path = in.readString();
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        dest.writeString(path);
    }

    public static final Creator<LocalPhotoItem> CREATOR = new Creator<LocalPhotoItem>() {
        @Override
        public LocalPhotoItem createFromParcel(Parcel in) {
            return new LocalPhotoItem(in);
        }

        @Override
        public LocalPhotoItem[] newArray(int size) {
            return new LocalPhotoItem[size];
        }
    };
}
