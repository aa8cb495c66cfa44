/*
 * Push payload with a type string and a positional extInfo list that subclasses can reach
 * directly.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 推送消息：pushType 为消息类型，extInfo 为按位置排列的附加信息。
 */
public class PushData {
    private String pushType;
    protected List<String> extInfo;

    public String getPushType() {
        return pushType;
    }

    public List<String> getExtInfo() {
        return extInfo;
    }
}
