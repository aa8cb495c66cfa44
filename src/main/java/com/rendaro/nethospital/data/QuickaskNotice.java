/*
 * Pairs an int drawable resource id with a notice string. The id stays 0 until it is set, and both
 * values are returned unchanged.
 */
package com.rendaro.nethospital.data;

public class QuickaskNotice {
    private int drawbleResourcesId;
    private String notice;

    public int getDrawbleResourcesId() {
        return drawbleResourcesId;
    }

    public void setDrawbleResourcesId(int drawbleResourcesId) {
        this.drawbleResourcesId = drawbleResourcesId;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
