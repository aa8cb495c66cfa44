/*
 * One follow-up question or answer: its time text and content, both read-only strings.
 */
package com.rendaro.nethospital.data;

/**
 * 随诊医生问答记录（getRetinueAnswerList 的 list 元素）。
 */
public class MyRetinueChat {
    private String addTime;
    private String content;

    public String getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }
}
