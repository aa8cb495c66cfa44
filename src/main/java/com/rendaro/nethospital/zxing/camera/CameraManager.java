/*
 * A process-wide singleton: init creates it once and get returns it, or null before init. It owns
 * one android.hardware.Camera and expects calls in the order openDriver, startPreview, repeated
 * requestPreviewFrame calls, stopPreview, then closeDriver. The previewing flag makes start and
 * stop repeatable and blocks frame requests while preview is off. Each request yields at most one
 * frame, through a one-shot callback.
 */
package com.rendaro.nethospital.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头：打开预览，并把预览帧交给解码线程
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera onto the surface, with continuous focus where the camera has it.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // No effect if the camera is already open; the holder passed then is ignored.
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview for portrait; the frame bytes sent to the handler
            // stay in the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Preview is stopped before release so the previewing flag and pending callback are
            // cleared too.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops a pending one-shot callback, so no frame is sent after preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame width and height as
     * arg1 and arg2 and the YUV data as obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size is read from the current parameters on each frame and sent with the
                    // data so the decoder can interpret the bytes.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }
}
