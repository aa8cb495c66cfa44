/*
 * Handles a tap in the time range list: the last index clears both date and range, and any other
 * stores that range. Either way the time text is refreshed.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.content.DialogInterface;

/** A picked range completes the time; the last item ("取消") clears date and range. */
class TimeItemClickListener implements DialogInterface.OnClickListener {
    private final VideoConsultActivity activity;
    private final String[] times;

    TimeItemClickListener(VideoConsultActivity activity, String[] times) {
        this.activity = activity;
        this.times = times;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The date was already set by the date step, so cancelling here undoes it too rather than
        // leaving a date with no range.
        if (which == times.length - 1) {
            activity.selectedDate = "";
            activity.selectedClock = "";
        } else {
            activity.selectedClock = times[which];
        }
        activity.updateTimeText();
    }
}
