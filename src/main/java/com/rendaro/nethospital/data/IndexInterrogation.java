/*
 * Holds a list of notice lines plus one title string, stored and returned as given; getNoticeText
 * returns the held list itself, which is null until set.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class IndexInterrogation {

    /**
     * 图文问诊特惠活动文案
     **/
    private List<String> noticeText;
    /**
     * 特惠单末文案
     **/
    private String title;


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
