package com.tencent.av.sdk;

/** Stand-in for the Tencent AV SDK's AVEndpoint (not served): one member of a room. */
public class AVEndpoint {

    private final Info info = new Info();
    private final boolean audio;

    AVEndpoint(String openId, boolean audio) {
        info.openId = openId;
        this.audio = audio;
    }

    public Info getInfo() {
        return info;
    }

    /** Every member of the stand-in room sends camera video from the moment it enters. */
    public boolean hasCameraVideo() {
        return true;
    }

    public boolean hasAudio() {
        return audio;
    }

    /** The member's identity. */
    public static class Info {
        public String openId;
    }
}
