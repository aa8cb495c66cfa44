/*
 * Fetches the user's QR code data from the server, draws it as a bitmap and shows it at full
 * brightness with the screen kept on while visible. onCreate starts the request and builds the
 * shared encoder. onParseHttpResponse parses a QRcode and hands its generate URL to QRCodeTask,
 * which encodes it off the main thread and sets the image. onResume and onPause pair up the wake
 * lock and the brightness override so both apply only in the foreground. A long press asks for
 * storage permission and then writes the shown image to the pictures folder as a PNG.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.barcode.core.encoder.QRCodeEncoder;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.FileUtils;
import com.rendaro.common.util.MediaScanner;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.QRcode;
import com.rendaro.nethospital.helper.StorageHelper;
import com.rendaro.nethospital.net.BaseRequest;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

//显示二维码
public class QRCodeShowActivity extends BaseActivity {

    /**
     * Also used as the wake lock tag.
     */
    private static final String TAG = QRCodeShowActivity.class.getName();

    private QRCodeEncoder encoder;

    private ImageView qrCodeView;

    private QRCodeTask qrTask;

    private QRcode qrCode;

    private PowerManager.WakeLock wakeLock = null;

    private Context context = this;

    private LinearLayout container;

    private String savedPath = null;

    @Override
    protected void initViews() {

        qrCodeView = (ImageView) findViewById(R.id.iv_qrcodeshow_qrcode);
        container = (LinearLayout) findViewById(R.id.ll_qrcodeshow);

        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                QRCodeShowActivity.this.checkPermissionAndSave();
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_qrcodeshow);
        super.onCreate(savedInstanceState);
        int size = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        requestQRCode();

        // Builds a square of qrcode_size pixels on each side, with opaque black code on background
        // colour 0 (fully transparent), margin 1, and the text encoded as UTF-8.
        encoder = new QRCodeEncoder.Builder().backgroundColor(0).codeColor(0xFF000000).encoding("UTF-8").margin(1).width(size).height(size).build();
    }

    //请求二维码信息
    private void requestQRCode() {

        Map<String, Object> param = new HashMap<>();
        param.put("type", "1");
        sendLegacyRequestWithLoadingDialog("/api/common/getQRCode", param, QRCodeShowActivity.this);
    }

    //解析二维码信息并生成二维码图片
    @Override
    public void onParseHttpResponse(String data) {
        super.onParseHttpResponse(data);

        if (requestSucceeded) {

            Type type = new TypeToken<QRcode>() {
            }.getType();
            qrCode = (QRcode) new BaseRequest().parseElement(responseData, type);

            qrTask = new QRCodeTask();
            // An empty or missing URL leaves the image view blank; the task is created but never
            // run.
            String url = qrCode.getGenerateUrl();
            if (!TextUtils.isEmpty(url)) {
                qrTask.execute(url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        acquireWakeLock(MyApplication.getAppContext());

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();

        releaseWakeLock();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE returns the window to the system brightness setting.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layoutParams);
    }

    private void acquireWakeLock(Context context) {
        // Creates a lock only when the field is null. releaseWakeLock nulls the field, so each
        // resume after a pause gets a fresh lock, and a repeated resume does not stack locks.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Acquired without a timeout, so it keeps the screen on until onPause releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Encodes on a background thread and sets the image on the UI thread; a task runs only once,
     * so each response creates a new one.
     */
    private class QRCodeTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return encode(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected Bitmap encode(String... params) {
            return encoder.encode(params[0]);
        }

        protected void showBitmap(Bitmap result) {
            qrCodeView.setImageBitmap(result);
        }
    }

    private void checkPermissionAndSave() {
        new PermissionRequest2(this, "android.permission.WRITE_EXTERNAL_STORAGE",
            R.string.permission_tips_write_external_storage, new Callback2() {

            @Override
            public void callback(Object data) {
                onPermissionResult((Boolean) data);
            }

            public void onPermissionResult(Boolean result) {
                if (result) {
                    saveQRCodeImage();
                }
            }
        }).request(false);
    }

    private void saveQRCodeImage() {
        // The directory string is joined without a separator, so it must end with one; the
        // timestamp gives each save a new file name.
        savedPath = StorageHelper.getPicturesDirectory() + "mymiao_qrcode_" + System.currentTimeMillis() + ".png";

        View v = qrCodeView;
        // The drawing cache captures the view as drawn, so the saved PNG matches what is on
        // screen, transparent background included.
        v.setDrawingCacheEnabled(true);
        Bitmap destImg = v.getDrawingCache();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savedPath);
            // PNG is lossless, so the quality value 100 has no effect.
            destImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Toast.makeText(QRCodeShowActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(QRCodeShowActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
        } finally {
            FileUtils.closeQuietly(fos);
            // Runs after the stream is closed even when writing failed, so the media scanner is
            // given the path in either case.
            MediaScanner.scanPath(this, savedPath);
        }
    }
}
