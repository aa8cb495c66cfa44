/*
 * Read-only share payload: title, text, share link, image address, an end time and a
 * remaining-people count. endTime and surplusPersonNum stay raw Strings, and nothing here parses
 * them or checks that they are present.
 */
package com.rendaro.nethospital.model;

/**
 * H5 传来的分享内容。
 */
public class ShareMessage {
    private String title;
    private String content;
    private String shareUrl;
    private String imgUrl;
    private String endTime;
    private String surplusPersonNum;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSurplusPersonNum() {
        return surplusPersonNum;
    }
}
