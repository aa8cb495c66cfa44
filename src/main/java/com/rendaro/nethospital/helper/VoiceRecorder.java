/*
 * Records microphone audio to an AMR narrowband file whose path the callback supplies, and reports
 * start and finish through that callback. start resets stopRequested and hands setup to an
 * AsyncTask, so the recorder starts off the calling thread. stopRecording may run before or after
 * that setup. The shared lock and the recording and stopRequested flags make a stop that arrives
 * during setup take effect as soon as the recorder starts. finishRecording and deleteRecording
 * both stop first, then either hand the file to the callback or delete it.
 */
package com.rendaro.nethospital.helper;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.support.annotation.RequiresPermission;

import com.rendaro.nethospital.util.LogUtil;

import java.io.File;

public class VoiceRecorder {
    private MediaRecorder recorder;

    private File outputFile;

    /**
     * Set to true under the lock once MediaRecorder.start returns. stopRecording uses it to tell
     * whether there is anything to stop.
     */
    private boolean recording;

    /**
     * Remembers that a stop arrived, possibly before setup finished.
     */
    private boolean stopRequested;

    private RecordCallback callback;

    public interface RecordCallback {
        void onRecordStarted();

        /**
         * @param file 录音文件，可能为空
         */
        void onRecordFinished(File file);

        /**
         * 录音文件输出路径
         */
        String getFilePath();
    }

    public VoiceRecorder(RecordCallback callback) {
        this.callback = callback;
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    public void start() {
        synchronized (this) {
            stopRequested = false;
        }
        new StartRecordTask().execute();
    }

    private class StartRecordTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                recording = false;
                String filePath = callback.getFilePath();
                outputFile = new File(filePath);
                // An old file at the same path is removed so the new recording starts from an
                // empty file.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                recorder = new MediaRecorder();
                recorder.setOutputFile(outputFile.getAbsolutePath());
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // 8000 Hz is the sampling rate of AMR narrowband.
                recorder.setAudioSamplingRate(8000);
                recorder.prepare();
                recorder.start();
                // Uses the same lock as stopRecording. A stop that came in while prepare or start
                // ran returned early because recording was false, so it is carried out here.
                synchronized (VoiceRecorder.this) {
                    recording = true;
                    if (stopRequested) stopRecording();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Only releases a recorder that never started recording. Once recording is true,
                // stopRecording releases it.
                if (!recording && recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after setup, even when setup failed, so onRecordStarted does
            // not guarantee that a recording exists.
            if (callback != null) callback.onRecordStarted();
        }
    }


    /**
     * Turns the peak amplitude since the last call into a level from 1 to maxLevel. dB =
     * 20·log10(amplitude), clamped to 51..90, and level = ceil((dB − 50) / 40.3 × maxLevel). With
     * maxLevel 7: amplitude 1000 gives 60 dB and ceil(1.74) = 2. Amplitude 0 gives 0 dB, which is
     * clamped to 51, and ceil(0.17) = 1. 90 dB gives ceil(6.93) = 7. Returns 1 when not recording
     * or on any exception.
     */
    public int getVolumeLevel(int maxLevel) {
        if (!recording || recorder == null) return 1;
        try {
            int ratio = recorder.getMaxAmplitude();
            double db = 0;// 分贝
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            LogUtil.logWarning("分贝值："+db);
            // 分贝值限定在51到90之间后换算成音量等级
            double volume_min = 50;
            double volume_max = 90.3;
            double d = Math.max(db, 51);
            d = Math.min(d, 90);
            return (int) Math.ceil((d - volume_min) / (volume_max - volume_min) * maxLevel);
        } catch (Exception e) {
        }
        return 1;
    }

    public void stopRecording() {
        synchronized (this) {
            stopRequested = true;
            // stopRequested is already set above, so a setup still running will stop the recorder
            // itself once it starts.
            if (!recording || recorder == null) return;
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // such as right after start. The recorder is released either way.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    public void deleteRecording() {
        stopRecording();
        if (outputFile != null) {
            outputFile.delete();
            outputFile = null;
        }
    }

    public void finishRecording() {
        stopRecording();
        // outputFile may be null if setup failed before the file was assigned or if
        // deleteRecording ran first. The field is cleared so a later deleteRecording cannot remove
        // a file already handed to the callback.
        callback.onRecordFinished(outputFile);
        outputFile = null;
    }

}
