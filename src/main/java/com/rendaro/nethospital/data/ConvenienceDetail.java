/*
 * Holds a single id, readable through getId and with no setter.
 */
package com.rendaro.nethospital.data;

/**
 * 便民门诊申请结果。
 */
public class ConvenienceDetail {
    private String id;

    public String getId() {
        return id;
    }
}
