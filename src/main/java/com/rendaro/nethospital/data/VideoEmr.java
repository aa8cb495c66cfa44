/*
 * Wraps a single address for a video visit's medical record.
 */
package com.rendaro.nethospital.data;

/**
 * 视频就诊的电子病历地址。
 */
public class VideoEmr {
    private String url;

    public String getUrl() {
        return url;
    }
}
