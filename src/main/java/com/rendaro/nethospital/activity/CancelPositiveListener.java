/*
 * Positive button of the cancel dialog. It passes the activity and the interrogationId it holds at
 * click time to the static cancelVideoFor; the dialog is not dismissed here.
 */
package com.rendaro.nethospital.activity;

import android.content.DialogInterface;

class CancelPositiveListener implements DialogInterface.OnClickListener {
    private final VideointerrogationDetailActivity activity;

    CancelPositiveListener(VideointerrogationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideointerrogationDetailActivity.cancelVideoFor(activity, activity.interrogationId);
    }
}
