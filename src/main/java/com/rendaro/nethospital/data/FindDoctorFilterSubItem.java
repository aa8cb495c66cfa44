/*
 * Only selected is mutable; it defaults to false and changes through setSelected, so selection
 * state lives on the item itself.
 */
package com.rendaro.nethospital.data;

/**
 * 找医生筛选项的一个取值；selected 为选中状态。
 */
public class FindDoctorFilterSubItem {
    private String key;
    private String value;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
