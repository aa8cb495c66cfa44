/*
 * One pay page heading split into a left and a right string, both read-only.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

/**
 * 支付页的一行标题（左右两段文字）。
 */
public class PayTitle implements NoProguard {
    private String titleLeft;
    private String titleRight;

    public String getTitleLeft() {
        return titleLeft;
    }

    public String getTitleRight() {
        return titleRight;
    }
}
