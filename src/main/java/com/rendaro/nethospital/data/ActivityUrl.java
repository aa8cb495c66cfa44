/*
 * Mutable holder for a single activity URL string, with a plain getter and setter.
 */
package com.rendaro.nethospital.data;

/**
 * 活动地址
 */
public class ActivityUrl {
    private String activityUrl;

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
