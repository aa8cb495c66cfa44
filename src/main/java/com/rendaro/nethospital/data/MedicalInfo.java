/*
 * Adds share link and share text to Drug, so it fits anywhere a Drug is accepted.
 */
package com.rendaro.nethospital.data;

/**
 * 药品信息（getMedicalInfo）：列表里的药品字段，加上分享的链接和文字。
 */
public class MedicalInfo extends Drug {
    private String shareUrl;
    private String shareContent;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }
}
