/*
 * Holds only the title text for the video consultation entry.
 */
package com.rendaro.nethospital.data;

/**
 * 个人中心“视频问诊”入口的标题。
 */
public class VideoInterrogationRecord {
    private String title;

    public String getTitle() {
        return title;
    }
}
