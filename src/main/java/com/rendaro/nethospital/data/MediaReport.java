/*
 * Read-only press item: a title, a summary and the address opened for the full report.
 */
package com.rendaro.nethospital.data;

/**
 * 媒体报道（getNewsReleaseList 的 list 元素）。
 */
public class MediaReport {
    private String title;
    private String summary;
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
