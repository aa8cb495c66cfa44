/*
 * Pairs a tag identifier with the name shown for it, both as strings.
 */
package com.rendaro.nethospital.data;

/**
 * 药品标签（MedicalTags 的 value 元素）；无编号的标签表示“全部”。
 */
public class DrugTag {
    private String tagId;
    private String tagName;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
