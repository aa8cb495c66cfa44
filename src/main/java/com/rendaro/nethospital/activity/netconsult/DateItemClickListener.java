/*
 * Handles a tap in the date list, whose last entry is the cancel item. That entry clears both
 * selectedDate and selectedClock and refreshes the time text. Any other index stores that date and
 * opens the time picker with the times mapped to it.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.content.Context;
import android.content.DialogInterface;

import com.rendaro.nethospital.data.DoctorDetail.WtimeTime;

import java.util.List;
import java.util.Map;

/** A picked date opens its times; the last item ("取消") clears date and range. */
class DateItemClickListener implements DialogInterface.OnClickListener {
    private final VideoConsultActivity activity;
    private final String[] dates;
    private final Context context;
    private final Map<String, List<WtimeTime>> timesByDate;

    DateItemClickListener(VideoConsultActivity activity, String[] dates, Context context,
                          Map<String, List<WtimeTime>> timesByDate) {
        this.activity = activity;
        this.dates = dates;
        this.context = context;
        this.timesByDate = timesByDate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For example, with two days plus "取消", which 2 clears the selection and which 0 picks the
        // first day.
        if (which == dates.length - 1) {
            activity.selectedDate = "";
            activity.selectedClock = "";
            activity.updateTimeText();
            return;
        }
        activity.selectedDate = dates[which];
        // The text is not refreshed yet because no range is chosen; the time picker does that. A
        // date missing from timesByDate passes null.
        activity.showTimePicker(context, timesByDate.get(dates[which]));
    }
}
