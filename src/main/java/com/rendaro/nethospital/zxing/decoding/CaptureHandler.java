/*
 * A Handler on the main looper paired with its own "decode" thread. The constructor sets the
 * reader's hints, starts the thread, starts the preview and requests the first frame. Each frame
 * goes to decodeHandler on the decode thread, and decode posts success or failure back to the main
 * thread. On failure another frame is requested while running is true; on success the loop stops
 * and the result goes to the activity until restartPreviewAndDecode resumes it. CameraManager must
 * be initialised with an open camera, or no frame is ever requested.
 */
package com.rendaro.nethospital.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rendaro.nethospital.activity.ScanQRcodeActivity;
import com.rendaro.nethospital.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码流程：预览帧在解码线程里识别，识别成功交给 ScanQRcodeActivity.handleDecode，失败则取下一帧
 */
public final class CaptureHandler extends Handler {

    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;

    private final ScanQRcodeActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running;

    /**
     * Without formats only QR codes are read; characterSet may be null.
     */
    public CaptureHandler(ScanQRcodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The main looper means handleMessage and the activity callbacks run on the UI thread,
        // whichever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        // Started before getLooper, which waits until the thread's looper exists.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_DECODE_SUCCEEDED:
                // Stopping here means a failure still queued does not request another frame.
                running = false;
                Object[] decoded = (Object[]) message.obj;
                activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
                break;
            case MSG_DECODE_FAILED:
                // Frames keep being requested only while running; after a success or a quit the
                // loop ends.
                if (running) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
                }
                break;
        }
    }

    public void restartPreviewAndDecode() {
        running = true;
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        activity.drawViewfinder();
    }

    public void quitSynchronously() {
        running = false;
        // stopPreview clears the one-shot callback, so no new frame is queued for the decode
        // thread.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // join waits for a decode already under way to finish; an interrupt only ends the wait
            // early.
            decodeThread.join();
        } catch (InterruptedException ignored) {
        }
        // Drops results the decode thread posted before it stopped, so the activity gets none
        // after quitting.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    /**
     * Runs on the decode thread over the whole frame.
     */
    private void decode(byte[] data, int width, int height) {
        // The crop is the whole frame, from 0,0 to width,height, with no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // A thumbnail of the frame's luminance is sent along with the result.
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            obtainMessage(MSG_DECODE_SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
        } catch (ReaderException e) {
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        } finally {
            // Reset after both outcomes, so reader state from this frame does not carry into the
            // next decode.
            reader.reset();
        }
    }
}
