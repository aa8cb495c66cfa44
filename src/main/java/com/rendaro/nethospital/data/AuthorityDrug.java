/*
 * Answers whether drugs may be bought; when they may not, its notice title, content and two button
 * labels fill the prompt. All values stay raw strings and are parsed nowhere here.
 */
package com.rendaro.nethospital.data;

/**
 * 购药权限（getDrugAuthority）：isDrug 为 "1" 可购药，否则显示提示。
 */
public class AuthorityDrug {
    private String isDrug;
    private String noticeTitle;
    private String noticeContent;
    private String noticeMemberMallButton;
    private String noticeCancelButton;

    public String getIsDrug() {
        return isDrug;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getNoticeMemberMallButton() {
        return noticeMemberMallButton;
    }

    public String getNoticeCancelButton() {
        return noticeCancelButton;
    }
}
