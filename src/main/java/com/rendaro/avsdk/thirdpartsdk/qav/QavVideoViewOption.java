/*
 * Describes a video view rectangle as left, top, width and height, and makes it Parcelable so the
 * four ints can travel in an Intent or across a Binder. writeToParcel and createFromParcel use the
 * same order (left, top, width, height); changing one without the other would swap the dimensions.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendaro.avsdk.data.VideoViewOption;

public class QavVideoViewOption extends VideoViewOption {

	public static final Parcelable.Creator<QavVideoViewOption> CREATOR = new Parcelable.Creator<QavVideoViewOption>(){

		@Override
		public QavVideoViewOption createFromParcel(Parcel source) {
			QavVideoViewOption videoViewOption = new QavVideoViewOption();
			videoViewOption.left = source.readInt();
			videoViewOption.top = source.readInt();
			videoViewOption.width = source.readInt();
			videoViewOption.height = source.readInt();
			return videoViewOption;
		}

		@Override
		public QavVideoViewOption[] newArray(int size) {
            return new QavVideoViewOption[size];
		}
		
	};
	
	public QavVideoViewOption() {
	}
	
	/**
	 * Goes through the inherited setters, while createFromParcel assigns the same fields directly.
	 */
	public QavVideoViewOption(int l, int t, int w, int h) {
		setLeft(l);
		setTop(t);
		setWidth(w);
		setHeight(h);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(left);
		dest.writeInt(top);
		dest.writeInt(width);
		dest.writeInt(height);
	}

}
