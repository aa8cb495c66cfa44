/*
 * One time slot with its time text and status. isSelecter is the only field with a setter.
 */
package com.rendaro.nethospital.data;

/**
 * 可约时段；isSelecter 为选中状态。
 */
public class TimePart {
    private String time;
    private String status;
    /**
     * Starts as false until setIsSelecter is called.
     */
    private boolean isSelecter;

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public boolean getIsSelecter() {
        return isSelecter;
    }

    public void setIsSelecter(boolean isSelecter) {
        this.isSelecter = isSelecter;
    }
}
