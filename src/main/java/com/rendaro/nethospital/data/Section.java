/*
 * Holds a department's id and name as Serializable data; only the name has a setter, so the id
 * cannot be changed through this class.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;

/**
 * 科室（getSectionList 的 list 元素）。
 */
public class Section implements Serializable {
    private String sectionId;
    private String sectionName;

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
