/*
 * Supplies a ProgressDialog whose text is the "message" argument, or a default text when that
 * argument is empty or missing.
 */
package com.rendaro.nethospital.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;

public class ProgressDialogFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before showing, because a null bundle makes this throw
        // NullPointerException.
        String message = getArguments().getString("message");

        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(TextUtils.isEmpty(message) ? "正在处理..." : message);

        return dialog;
    }
}
