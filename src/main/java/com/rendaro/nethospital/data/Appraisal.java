/*
 * Holds the texts of a rating dialog: a title, a notice and the button labels in list order.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 评价弹窗文案（appNoteService 的 appraisal）。
 */
public class Appraisal {
    private String title;
    private String noticeInfo;
    private List<String> buttonTextInfo;

    public String getTitle() {
        return title;
    }

    public String getNoticeInfo() {
        return noticeInfo;
    }

    public List<String> getButtonTextInfo() {
        return buttonTextInfo;
    }
}
