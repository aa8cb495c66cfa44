/*
 * Shows the voice recording overlay and switches it between recording, cancel, too-short and
 * countdown states. One non-cancelable Dialog is inflated in the constructor, and its icon, volume
 * image and hint text are updated in place. The hint and volume methods act only while the dialog
 * is showing, so they do nothing before show or after dismiss. setVolumeLevel expects levels 1 to
 * 7.
 */
package com.rendaro.nethospital.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.R;

/**
 * 语音录音对话框
 */
public class RecordDialog {
    private final Dialog dialog;
    private Context context;
    private final ImageView iconView;
    private final ImageView voiceView;
    private final TextView hintText;

    public RecordDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Theme_audioDialog);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_mediarecoder, null));
        // The views are found once after inflation and reused by every state method, so the layout
        // must contain all three ids.
        iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
        voiceView = (ImageView) dialog.findViewById(R.id.dialog_voice);
        hintText = (TextView) dialog.findViewById(R.id.recorder_dialogtext);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Hides the volume image so that only the cancel icon and its text remain.
     */
    public void showCancelHint() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.cancel);
            hintText.setText(R.string.want_to_cancle);
        }

    }

    /**
     * Brings back the volume image that the cancel and too-short states hide.
     */
    public void showRecordHint() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.recorder);
            hintText.setText(R.string.shouzhishanghua);
        }
    }

    public void showTooShortHint() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.voice_to_short);
            hintText.setText(R.string.tooshort);
        }
    }

    /**
     * Makes all three views visible but keeps the icon and text from the previous state. It also
     * sets the dialog non-cancelable on every show, undoing any earlier setCancelable(true).
     */
    public void show() {
        iconView.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);

        dialog.setCancelable(false);
        dialog.show();
    }

    public void setVolumeLevel(int volume) {
        if (dialog != null && dialog.isShowing()) {
            // id stays 0 for levels outside 1 to 7, and the check below then keeps the current
            // image instead of setting resource 0. For example, 0 or 8 leaves the last image
            // shown.
            int id = 0;
            switch (volume) {
                case 1:
                    id = R.drawable.v1;
                    break;
                case 2:
                    id = R.drawable.v2;
                    break;
                case 3:
                    id = R.drawable.v3;
                    break;
                case 4:
                    id = R.drawable.v4;
                    break;
                case 5:
                    id = R.drawable.v5;
                    break;
                case 6:
                    id = R.drawable.v6;
                    break;
                case 7:
                    id = R.drawable.v7;
                    break;
            }
            if (id != 0) {
                voiceView.setImageResource(id);
            }
        }
    }

    /**
     * Unlike show, this can allow the back key to cancel, but the next show sets it back to false.
     */
    public void setCancelable(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    public void setCountdown(String time) {
        // Not guarded by isShowing. time is inserted as given, so "5" gives "您还可以说话5秒".
        hintText.setText(String.format("您还可以说话%s秒", time));
    }
}
