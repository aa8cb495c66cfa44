/*
 * Pairs a list of notice lines with one title, both stored and returned unchanged; the list getter
 * hands back the held list itself, null until set.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class InterrogationExpert {
    /**
     * 文案数组
     **/
    private List<String> noticeText;
    /**
     * 标题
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
