package com.rendaro.nethospital.data;

/**
 * 常见问题（getFaqList 的元素），点击打开 url。
 */
public class FrequentlyAskedQuestion {
    private String url;

    public String getUrl() {
        return url;
    }
}
