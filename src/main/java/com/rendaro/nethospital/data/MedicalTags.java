/*
 * Groups DrugTag entries under one key; the ArrayList is returned as held, not copied.
 */
package com.rendaro.nethospital.data;

import java.util.ArrayList;

/**
 * 一组药品标签（getAllMedicalTags 的 list 元素）。
 */
public class MedicalTags {
    private String key;
    private ArrayList<DrugTag> value;

    public String getKey() {
        return key;
    }

    public ArrayList<DrugTag> getValue() {
        return value;
    }
}
