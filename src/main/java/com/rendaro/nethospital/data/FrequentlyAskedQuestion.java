/*
 * Pairs a question title with the address of its answer page, both plain strings.
 */
package com.rendaro.nethospital.data;

/**
 * 常见问题（getFaqList 的元素）：列表显示 title，点击打开 url。
 */
public class FrequentlyAskedQuestion {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
