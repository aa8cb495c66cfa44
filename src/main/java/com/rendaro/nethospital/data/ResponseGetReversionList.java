/*
 * Holds a reply that lists Reversion entries, split into a current list and an older list. It also
 * keeps a remaining-answer counter as text and a last-update stamp. Callers that need the counter
 * as a number use getLeftAnswerTimesInt, which never throws.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class ResponseGetReversionList {
    private String       leftAnswerTimes;
    private String       leftAnswerTimesPrompt;
    private String       lastUpdateTime;
    private List<Reversion> list;
    private List<Reversion> oldList;

    /**
     * Converts the text counter to an int and falls back to 0 when the text is null, empty, not a
     * number or out of int range. For example, "3" gives 3, "-1" gives -1, and both "abc" and ""
     * give 0.
     */
    public int getLeftAnswerTimesInt() {
        int times = 0;
        try {
            times = Integer.parseInt(leftAnswerTimes);
        } catch (NumberFormatException e) {

        }
        return times;
    }

    public String getLeftAnswerTimes() {
        return leftAnswerTimes;
    }

    public void setLeftAnswerTimes(String leftAnswerTimes) {
        this.leftAnswerTimes = leftAnswerTimes;
    }

    public String getLeftAnswerTimesPrompt() {
        return leftAnswerTimesPrompt;
    }

    public void setLeftAnswerTimesPrompt(String leftAnswerTimesPrompt) {
        this.leftAnswerTimesPrompt = leftAnswerTimesPrompt;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<Reversion> getList() {
        return list;
    }

    public void setList(List<Reversion> list) {
        this.list = list;
    }

    public List<Reversion> getOldList() {
        return oldList;
    }

    public void setOldList(List<Reversion> oldList) {
        this.oldList = oldList;
    }
}
