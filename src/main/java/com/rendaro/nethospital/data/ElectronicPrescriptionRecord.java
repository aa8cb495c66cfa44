/*
 * Holds only the entry title text, exposed through a single getter.
 */
package com.rendaro.nethospital.data;

/**
 * 个人中心“电子处方”入口的标题。
 */
public class ElectronicPrescriptionRecord {
    private String title;

    public String getTitle() {
        return title;
    }
}
