/*
 * Touch events drive two flags, recording and canceling. A down touch starts the recorder and
 * shows the RecordDialog. A move more than 50 dip above the button switches the dialog to the
 * cancel hint and back. An up touch either keeps or deletes the recording. The class has no timer
 * of its own: the owner must call updateRecordState repeatedly to update the volume and countdown
 * and to stop at the time limit. Nothing happens until setMediaRecoderHelper has supplied a
 * recorder.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

import com.rendaro.nethospital.helper.RecordDialog;
import com.rendaro.nethospital.helper.VoiceRecorder;

/**
 * 按住说话按钮：按下开始录音，松开发送，上滑到按钮上方松开取消；录音时显示 RecordDialog（音量、倒计时）
 */
public class VoiceButton extends Button {

    private static final int MAX_RECORD_SECONDS = 60;
    private static final int COUNTDOWN_SECONDS = 10;
    /**
     * Recordings shorter than this are deleted instead of finished.
     */
    private static final long MIN_RECORD_MILLIS = 1000;
    private static final long TOO_SHORT_HINT_MILLIS = 500;
    private static final int CANCEL_DISTANCE_DIP = 50;
    /**
     * Top of the volume scale that the recorder maps its level into.
     */
    private static final int MAX_VOLUME_LEVEL = 7;

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";

    private VoiceRecorder recorder;
    private RecordDialog recordDialog;
    private boolean recording;
    private boolean canceling;
    private long startTime;

    public VoiceButton(Context context) {
        super(context);
        setText(TEXT_NORMAL);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_NORMAL);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(TEXT_NORMAL);
    }

    public void setMediaRecoderHelper(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // getY is measured from the button's top, so negative values are above it. At
                    // density 2 the threshold is -100 px: the recording counts as cancelled once
                    // the finger is more than 100 px above the top edge.
                    boolean cancel = event.getY() < -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            CANCEL_DISTANCE_DIP, getResources().getDisplayMetrics());
                    // The dialog is only switched when the state flips, not on every move event.
                    if (cancel != canceling) {
                        canceling = cancel;
                        if (canceling) {
                            getRecordDialog().showCancelHint();
                        } else {
                            getRecordDialog().showRecordHint();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Guarded because the down touch may have done nothing when no recorder was set.
                if (recording) {
                    if (canceling) {
                        cancelRecord();
                    } else {
                        finishRecord();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, for example one taken over by a parent, always discards the
                // recording.
                cancelRecord();
                break;
        }
        return true;
    }

    /**
     * 刷新录音状态：音量、最后几秒的倒计时，到最长时间自动结束
     */
    public void updateRecordState() {
        if (!recording) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        // The 1000L keeps the multiplication in long arithmetic for the comparison with elapsed.
        if (elapsed >= MAX_RECORD_SECONDS * 1000L) {
            finishRecord();
            return;
        }
        if (!canceling) {
            getRecordDialog().setVolumeLevel(recorder.getVolumeLevel(MAX_VOLUME_LEVEL));
            // Example: elapsed 52300 ms gives 52 whole seconds, so remaining is 8 and "8" is
            // shown. At 49999 ms remaining is 11 and no countdown is shown yet.
            long remaining = MAX_RECORD_SECONDS - elapsed / 1000;
            if (remaining <= COUNTDOWN_SECONDS) {
                getRecordDialog().setCountdown(String.valueOf(remaining));
            }
        }
    }

    /**
     * 取消录音（删除录音文件）并关闭对话框
     */
    public void cancelRecord() {
        // The file is deleted only if a recording was running; the dialog is dismissed either way.
        if (recording) {
            recording = false;
            setText(TEXT_NORMAL);
            recorder.deleteRecording();
        }
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
    }

    private void startRecord() {
        // A second down touch while recording is ignored, as is any touch before a recorder is
        // set.
        if (recorder == null || recording) {
            return;
        }
        recording = true;
        canceling = false;
        startTime = System.currentTimeMillis();
        setText(TEXT_RECORDING);
        getRecordDialog().show();
        getRecordDialog().showRecordHint();
        recorder.start();
    }

    private void finishRecord() {
        recording = false;
        setText(TEXT_NORMAL);
        // Example: released after 800 ms, so the too-short hint is shown and the file is deleted.
        if (System.currentTimeMillis() - startTime < MIN_RECORD_MILLIS) {
            getRecordDialog().showTooShortHint();
            recorder.deleteRecording();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a new recording started within the hint's 500 ms, the shared dialog is
                    // left open for it.
                    if (!recording) {
                        getRecordDialog().dismiss();
                    }
                }
            }, TOO_SHORT_HINT_MILLIS);
        } else {
            getRecordDialog().dismiss();
            recorder.finishRecording();
        }
    }

    /**
     * A single dialog, created the first time it is needed and reused for later recordings.
     */
    private RecordDialog getRecordDialog() {
        if (recordDialog == null) {
            recordDialog = new RecordDialog(getContext());
        }
        return recordDialog;
    }
}
