/*
 * Has the same notice-lines-and-title shape as IndexInterrogation plus one extra prompt string,
 * all returned exactly as set.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class IndexVideoInterrogation {
    /**
     * 希望购药提示文案
     */
    private String hopeBuyDrugNoticeText;

    /**
     * 视频问诊特惠活动文案
     **/
    private List<String> noticeText;
    /**
     * 特惠单末文案
     **/
    private String title;

    public String getHopeBuyDrugNoticeText() {
        return hopeBuyDrugNoticeText;
    }

    public void setHopeBuyDrugNoticeText(String hopeBuyDrugNoticeText) {
        this.hopeBuyDrugNoticeText = hopeBuyDrugNoticeText;
    }

    /**
     * The list is returned by reference and is null when never set, so iterate only after a null
     * check.
     */
    public List<String> getNoticeText() {
        return noticeText;
    }

    public void setNoticeText(List<String> noticeText) {
        this.noticeText = noticeText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
