/*
 * One progress step: an int flag, a title, a time and a detail text, all read-only.
 */
package com.rendaro.nethospital.data;

/**
 * 订单进度中的一步：flag 为 1 表示已到达。
 */
public class OrderStatusProcess {
    /**
     * Defaults to 0 when unset, so such a step is not treated as reached.
     */
    private int flag;
    private String title;
    private String time;
    private String detail;

    public int getFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getDetail() {
        return detail;
    }
}
