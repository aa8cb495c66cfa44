/*
 * Drives a speech-recognition dialog from the iFlytek SDK. The constructor creates the dialog.
 * requestPermissionAndStart asks for the record-audio permission and, only when it is granted,
 * configures the dialog and shows it with the caller's listener. After showing, a tagged link text
 * inside the dialog is hidden. release dismisses and drops the dialog, and a later start builds a
 * new one, so the helper can be reused after release.
 */
package com.rendaro.nethospital.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

public class SpeechRecognizerHelper {
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {

        }
    };
    private Context context;
    private RecognizerDialog recognizerDialog;
    private RecognizerDialogListener listener;

    public SpeechRecognizerHelper(Context context, RecognizerDialogListener listener) {
        this.context = context;
        this.listener = listener;
        recognizerDialog = new RecognizerDialog(context, initListener);
    }

    public void requestPermissionAndStart() {
        // The context must resolve to an Activity that is not finishing; otherwise no permission
        // request is made and nothing is shown.
        Activity activity = CommonUtils.getActivity(context);
        if (activity != null && !activity.isFinishing()) {
            new PermissionRequest2(activity, Manifest.permission.RECORD_AUDIO, R.string.permission_tips_record_audio, new Callback2() {
                @Override
                public void callback(Object object) {
                    handleResult((Boolean) object);
                }

                public void handleResult(Boolean granted) {
                    // A denied permission ends the flow silently.
                    if (granted) {
                        showRecognizerDialog();
                    }
                }
            }).request();
        }
    }


    private void showRecognizerDialog() {
        // Rebuilds the dialog after release has set it to null.
        if (recognizerDialog == null) {
            recognizerDialog = new RecognizerDialog(context, initListener);
        }
        // Parameters and the listener are applied on every show, so a rebuilt dialog gets the same
        // settings.
        recognizerDialog.setParameter("cloud_grammar", null);
        recognizerDialog.setParameter("domain", "auto");
        // 设置采样率
        recognizerDialog.setParameter("sample_rate", "16000");
        recognizerDialog.setListener(listener);
        recognizerDialog.show();

        // Runs after show so the dialog's window and content exist to search.
        hideLinkText(recognizerDialog);
    }


    /**
     * 隐藏讯飞语音识别对话框中的链接
     */
    private void hideLinkText(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Only a TextView carrying this tag is changed. INVISIBLE keeps its space, and
                // clearing the text and clickability stops it from reacting to taps.
                View linkView = decorView.findViewWithTag("textlink");
                if (linkView != null && linkView instanceof TextView) {
                    TextView textLink = (TextView) linkView;
                    textLink.setVisibility(View.INVISIBLE);
                    textLink.setText("");
                    textLink.setClickable(false);
                }
            }
        }
    }

    public void release() {
        if (recognizerDialog != null && recognizerDialog.isShowing()) {
            recognizerDialog.dismiss();
        }

        recognizerDialog = null;
    }
}
