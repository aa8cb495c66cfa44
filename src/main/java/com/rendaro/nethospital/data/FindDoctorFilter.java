/*
 * One filter group: a key naming the group, a title to show and its list of choices, each carrying
 * its own selected flag.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 找医生筛选项（searchDoctorFilterData 的元素）。
 */
public class FindDoctorFilter {
    private String key;
    private String title;
    private List<FindDoctorFilterSubItem> value;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public List<FindDoctorFilterSubItem> getValue() {
        return value;
    }
}
