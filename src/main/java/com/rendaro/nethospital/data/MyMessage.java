/*
 * One message row: content, image and jump target are read-only, while the category, its display
 * name and the two add times are written through setters and have no getters in this class.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

/**
 * 一条消息（Messages 的 list 元素），分组信息由 Messages 补入。
 */
public class MyMessage implements NoProguard {
    private String content;
    private String image;
    private String jumpType;
    private String jumpValue;
    private String category;
    private String categoryCn;
    private String addTime;
    private String addTimeCn;

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    /**
     * These four fields stay null until their setters run.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryCn(String categoryCn) {
        this.categoryCn = categoryCn;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAddTimeCn(String addTimeCn) {
        this.addTimeCn = addTimeCn;
    }
}
