/*
 * Groups messages sharing one category and time, and supplies a title line plus a child list that
 * inherits the group's category and time.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Messages implements NoProguard {
    public String id;
    public String category;
    public String categoryCn;
    public String addTime;
    public String addTimeCn;
    public List<MyMessage> list;

    /**
     * Turns null into empty before joining with a space, so a null addTimeCn with categoryCn
     * Notice gives a leading space before Notice.
     */
    public String getTitle() {
        return String.format(Locale.US, "%s %s", AppUtils.nullToEmpty(addTimeCn),
                AppUtils.nullToEmpty(categoryCn));
    }

    /**
     * Replaces a null list with an empty one first, so the count is 0 and the field is no longer
     * null afterwards.
     */
    public int getMessageCount() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list.size();
    }

    public List<MyMessage> getFullList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Overwrites all four values on each child on every call, and returns this same list
        // rather than a copy.
        for (MyMessage message : list) {
            // Fill in info that was missing in original data
            message.setCategory(category);
            message.setCategoryCn(categoryCn);
            message.setAddTime(addTime);
            message.setAddTimeCn(addTimeCn);
        }
        return list;
    }
}
