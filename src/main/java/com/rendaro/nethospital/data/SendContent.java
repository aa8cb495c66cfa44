/*
 * Read-only holder of a coupon share's title, text and link; each field has only a getter.
 */
package com.rendaro.nethospital.data;

/**
 * 优惠券分享内容（getSendContent）。
 */
public class SendContent {
    private String title1;
    private String content1;
    private String url;

    public String getTitle1() {
        return title1;
    }

    public String getContent1() {
        return content1;
    }

    public String getUrl() {
        return url;
    }
}
