/*
 * Holds only the entry title text, exposed through one getter.
 */
package com.rendaro.nethospital.data;

/**
 * 个人中心“图文问诊”入口的标题。
 */
public class InterrogationRecord {
    private String title;

    public String getTitle() {
        return title;
    }
}
