/*
 * Carries a member's id, name, audio and video flags plus three extra boolean flags (isShareSrc,
 * isShareMovie, hasGetInfo), and flattens all seven values into an Android Parcel so instances can
 * cross component or process boundaries. writeToParcel and CREATOR.createFromParcel must handle
 * the same seven values in the same order: two strings, then five ints. Booleans travel as ints
 * through HJavsdkUtil, so only a stored 1 comes back as true. toString builds a one-line summary
 * for logs.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendaro.avsdk.data.MemberInfo;
import com.rendaro.avsdk.util.HJavsdkUtil;

public class QavMemberInfo extends MemberInfo{

	/**
	 * These three flags default to false, are the only state added to MemberInfo, and are parceled
	 * after the inherited fields.
	 */
	private boolean isShareSrc = false;
	private boolean isShareMovie = false;
	private boolean hasGetInfo = false;
	
	public static final Parcelable.Creator<QavMemberInfo> CREATOR = new Parcelable.Creator<QavMemberInfo>() {
		
		@Override
		public QavMemberInfo[] newArray(int size) {
			return new QavMemberInfo[size];
		}
		
		// Reads values in exactly the order writeToParcel writes them; swapping the two readString
		// calls, for example, would put the name into id and the id into name.
		public QavMemberInfo createFromParcel(Parcel source) {
			final QavMemberInfo info = new QavMemberInfo();
			info.id = source.readString();
			info.name = source.readString();
			// int2boolean maps only 1 to true, matching the 1/0 that boolean2int writes.
			info.hasAudio = HJavsdkUtil.int2boolean(source.readInt());
			info.hasVideo = HJavsdkUtil.int2boolean(source.readInt());
			info.setIsShareSrc(HJavsdkUtil.int2boolean(source.readInt()));
			info.setIsShareMovie(HJavsdkUtil.int2boolean(source.readInt()));
			info.setHasGetInfo(HJavsdkUtil.int2boolean(source.readInt()));
			return info;
		}
	};
	
	
	public boolean isShareSrc() {
		return isShareSrc;
	}
	public void setIsShareSrc(boolean isShareSrc) {
		this.isShareSrc = isShareSrc;
	}
	public boolean isShareMovie() {
		return isShareMovie;
	}
	public void setIsShareMovie(boolean isShareMovie) {
		this.isShareMovie = isShareMovie;
	}
	public boolean isHasGetInfo() {
		return hasGetInfo;
	}
	public void setHasGetInfo(boolean hasGetInfo) {
		this.hasGetInfo = hasGetInfo;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("MemberInfo identifier = ").append(getId());
		sb.append(", isHasAudio = ").append(isHasAudio());
		sb.append(", isHasVideo = ").append(isHasVideo());
		sb.append(", isShareSrc = ").append(isShareSrc);
		sb.append(", isShareMovie = ").append(isShareMovie);
		sb.append(", hasGetInfo = ").append(hasGetInfo);
		sb.append(", name = ").append(getName());
		return sb.toString();
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no special content flags are
		// reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the layout: id, name, then hasAudio, hasVideo, isShareSrc,
		// isShareMovie, hasGetInfo, each flag as 1 or 0.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(HJavsdkUtil.boolean2int(this.hasAudio));
		dest.writeInt(HJavsdkUtil.boolean2int(this.hasVideo));
		dest.writeInt(HJavsdkUtil.boolean2int(this.isShareSrc));
		dest.writeInt(HJavsdkUtil.boolean2int(this.isShareMovie));
		dest.writeInt(HJavsdkUtil.boolean2int(this.hasGetInfo));
	}
}
