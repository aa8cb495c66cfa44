/*
 * Serializable hospital record whose id, name and address are public fields, while the grade is
 * read through a getter.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;

/**
 * 医院（getHospitalList 的 list 元素）。
 */
public class Hospital implements Serializable {
    public String hospitalId;
    public String hospitalName;
    public String address;
    private String gradeCn;

    /** 医院等级 */
    public String getGradeCn() {
        return gradeCn;
    }
}
