/*
 * Duration option pairing a submitted key with its displayed value, both strings.
 */
package com.rendaro.nethospital.data;

/**
 * 症状持续时间选项（interrogation/addTime）：key 提交，value 显示。
 */
public class InterrogationAddTime {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
