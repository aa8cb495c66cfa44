package com.rendaro.avsdk.data;

import android.os.Parcelable;

/**
 * A member of a video room: identifier, display name and whether audio and video are on.
 * Subclasses write the fields to a parcel.
 */
public abstract class MemberInfo implements Parcelable {

    protected String id;
    protected String name;
    protected boolean hasAudio;
    protected boolean hasVideo;

    public MemberInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }
}
