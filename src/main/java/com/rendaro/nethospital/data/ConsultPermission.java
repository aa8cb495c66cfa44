/*
 * Holds whether text consultation and video visits are allowed, each as a String flag paired with
 * a message giving the reason when it is not. The flags are strings, so callers compare string
 * values rather than test a boolean; this class applies no interpretation to them.
 */
package com.rendaro.nethospital.data;

/**
 * 咨询最终开放的消息
 */
public class ConsultPermission{
    private String isCanInterrogation; // 是否能够咨询
    private String interrogationMsg; // 如果不能咨询，原因
    private String isCanVideo; // 是否能够视频就诊
    private String videoMsg; // 如果不能视频就诊，原因

    public String getInterrogationMsg() {
        return interrogationMsg;
    }

    public void setInterrogationMsg(String interrogationMsg) {
        this.interrogationMsg = interrogationMsg;
    }

    public String getIsCanInterrogation() {
        return isCanInterrogation;
    }

    public void setIsCanInterrogation(String isCanInterrogation) {
        this.isCanInterrogation = isCanInterrogation;
    }

    public String getIsCanVideo() {
        return isCanVideo;
    }

    public void setIsCanVideo(String isCanVideo) {
        this.isCanVideo = isCanVideo;
    }

    public String getVideoMsg() {
        return videoMsg;
    }

    public void setVideoMsg(String videoMsg) {
        this.videoMsg = videoMsg;
    }
}
