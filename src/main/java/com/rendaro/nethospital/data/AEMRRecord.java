/*
 * Holds only a title, which is read through its getter and never set here.
 */
package com.rendaro.nethospital.data;

/**
 * 个人中心“电子病历”入口的标题。
 */
public class AEMRRecord {
    private String title;

    public String getTitle() {
        return title;
    }
}
