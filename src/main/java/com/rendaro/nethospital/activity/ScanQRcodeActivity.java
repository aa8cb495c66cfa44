/*
 * Camera QR scanner screen. It opens the camera once the preview surface exists, hands frames to a
 * CaptureHandler for decoding, and acts on each decoded result. The hasSurface flag coordinates
 * onResume with the SurfaceHolder callbacks. If the surface already exists the camera opens at
 * once, and otherwise surfaceCreated opens it. onPause stops and drops the handler and closes the
 * camera driver, so each resume builds a new handler. A non-empty decoded text is sent as the URL
 * of a request, and an empty one restarts the preview and decoding.
 */
package com.rendaro.nethospital.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.zxing.camera.CameraManager;
import com.rendaro.nethospital.zxing.decoding.CaptureHandler;
import com.rendaro.nethospital.zxing.decoding.InactivityTimer;
import com.rendaro.nethospital.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class ScanQRcodeActivity extends BaseActivity implements SurfaceHolder.Callback {

    private CaptureHandler	captureHandler;
    private ViewfinderView	viewfinder;
    private boolean			hasSurface;
    private Vector<BarcodeFormat>	decodeFormats;
    private String			characterSet;
    private InactivityTimer	inactivityTimer;
    private SurfaceHolder	surfaceHolder;
    private String resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scanqrcode);
        super.onCreate(savedInstanceState);
        // CameraManager is initialized here because onResume and onPause both call
        // CameraManager.get().
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("扫一扫");
        viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are required for camera preview on old Android versions. Newer versions
            // ignore the setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // The handler is stopped and cleared so that initCamera creates a fresh one on the
            // next resume.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(  SurfaceHolder surfaceHolder) {

        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
            return;
        }
        // Only one handler exists per open, so a restart through restartPreview reuses the
        // existing one.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated surfaceCreated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinder() {
        return viewfinder;
    }

    /**
     * Returns the CaptureHandler, which is null while the screen is paused or the camera failed to
     * open.
     */
    public     Handler getHandler() {
        return  captureHandler;
    }

    public void drawViewfinder() {
        viewfinder.drawViewfinder();
    }

    /**
     * The camera driver is reopened first, and then the existing handler restarts preview and
     * decoding.
     */
    private void restartPreview() {
        initCamera(surfaceHolder);
        if (captureHandler != null) {
            captureHandler.restartPreviewAndDecode();
        }
    }

    public void handleDecode(Result result, Bitmap barcode) {

        LogUtil.logInfoWithTag("Zxing handleDecode ", result.getText());
        resultText = result.getText();
        LogUtil.logInfoWithTag("Zxing handleDecode——result", resultText);
        // An empty decode result goes back to scanning instead of making a request.
        if (TextUtils.isEmpty(resultText)) {
            restartPreview();
        } else {
            requestScanResult();
        }
    }

    private void requestScanResult(){
        // The decoded text is used directly as the request URL with no parameters. The response
        // arrives in onParseHttpResponse below.
        sendLegacyRequestWithLoadingDialog(resultText, null, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        if (requestSucceeded) {

        }

    }
}
