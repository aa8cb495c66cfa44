/*
 * Negative button of the video interrogation cancel dialog: it only dismisses the activity's
 * cancelDialog, leaving the interrogation as it was.
 */
package com.rendaro.nethospital.activity;

import android.content.DialogInterface;

class CancelNegativeListener implements DialogInterface.OnClickListener {
    private final VideointerrogationDetailActivity activity;

    CancelNegativeListener(VideointerrogationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelDialog.dismiss();
    }
}
