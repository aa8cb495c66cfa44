/*
 * A region node that nests its child regions in list, so a province carries its cities. Being
 * Serializable, a whole tree can be passed as an intent extra.
 */
package com.rendaro.nethospital.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 地区（省及其下属城市 list）；列表中按名称显示。
 */
public class Area implements Serializable {
    private String id;
    private String name;
    private List<Area> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Area> getList() {
        return list;
    }

    /** 已是一个具体地区（有地区编号） */
    public boolean isAllowed() {
        // TextUtils.isEmpty counts both a null id and an empty one as no id.
        return !TextUtils.isEmpty(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
