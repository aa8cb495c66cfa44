/*
 * Jump type and jump value to apply when the push message is opened, both strings.
 */
package com.rendaro.nethospital.data;

/**
 * 推送消息点击后的跳转信息。
 */
public class PushMessageRenderInfo {
    private String jumpType;
    private String jumpValue;

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }
}
