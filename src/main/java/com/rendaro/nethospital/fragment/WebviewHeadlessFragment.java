/*
 * Runs as a fragment with no view so a WebView can reach activity features: picking or capturing
 * images for file inputs and receiving activity results. attachTo adds it to an activity under a
 * fixed tag. onFileChooserRequested and openFileChooser store the WebView's callback,
 * requestPermissionsAndPick asks for storage and camera permission, and launchChooser starts a
 * picker for images with an optional camera entry. Results come back through onActivityResult:
 * request code 1 feeds the array callback, code 2 feeds the single Uri callback, and each callback
 * is cleared after use. Code 117 handles an order result that may open a detail page.
 */
package com.rendaro.nethospital.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ImageCaptureHelper;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 不显示在界面上的Fragment，用来隔离Webview里面需要使用Activity的功能
 *
 */
public class WebviewHeadlessFragment extends Fragment {


    /**
     * Set to file: plus the temp file path when a camera entry is offered. Used as the result when
     * the picker returns no data string.
     */
    private String cameraPhotoPath;
    /**
     * At most one callback of each kind is pending, and each is set to null after it receives a
     * value.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    
    private boolean pendingResume;
    
    /**
     * Weak, so this fragment does not keep the web view alive. It must be set through setWebView
     * before onResume reads it with pendingResume set.
     */
    private WeakReference<HJWebView> webViewRef;
    
    public void attachTo(Activity activity) {

        // Already-added fragments and null activities are ignored. If the tag is already taken,
        // this instance is not added. commitAllowingStateLoss lets the add go through even after
        // the activity has saved its state.
        if (isAdded() || activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag("WebviewHeadlessFragment") == null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(this, "WebviewHeadlessFragment");
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first, so each time it is set causes a single reload.
        if (pendingResume) {
            pendingResume = false;
            HJWebView webView = webViewRef.get();
            if (webView != null) {
                webView.reload();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Codes 1 and 2 are the ones requestPermissionsAndPick passes on; other codes are ignored.
        switch (requestCode) {
            case 117:
                handleOrderResult(resultCode, intent);
                break;

            case 1:
                handleFileResult(resultCode, intent);
                break;

            case 2:
                handleUriResult(resultCode, intent);
                break;
        }
    }

    private void handleOrderResult(int resultCode, Intent intent) {
        if (intent == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String bizType = intent.getStringExtra("bizType");
        String orderDetailUrl = intent.getStringExtra("orderDetailUrl");

        // A non-empty detail URL takes precedence: it opens that page and finishes the host
        // activity. The result code is not checked.
        if (!TextUtils.isEmpty(orderDetailUrl)) {
            CommonWebviewActivity.start(activity, orderDetailUrl, true);
            activity.finish();
        } else if (bizType != null) {
            switch (bizType) {
                case "13":
                case "16":
                    String orderId = intent.getStringExtra("orderId");
                    break;
            }

        }
    }


    /**
     * The requestCode parameter carries the activity result code. On RESULT_OK, the intent's data
     * string is used, with the camera path as fallback; a camera shot returning no intent gives an
     * array holding the single file: path. Any other code gives null.
     */
    private void handleFileResult(int requestCode, Intent intent) {
        if (uploadMessageArray == null) {
            return;
        }

        Uri[] results = null;
        // Check that the response is a good one
        if (requestCode == Activity.RESULT_OK) {
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (cameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(cameraPhotoPath)};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (cameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(cameraPhotoPath)};
                }
            }
        }

        // The callback is called even with null, which ends the WebView's pending chooser, and
        // then dropped so a later result is not delivered twice.
        deleteEmptyCameraFile();
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    /**
     * Same choice as handleFileResult, but for the single-Uri callback.
     */
    private void handleUriResult(int requestCode, Intent intent) {
        if (uploadMessage == null) {
            return;
        }

        Uri result = null;
        // Check that the response is a good one
        if (requestCode == Activity.RESULT_OK) {
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (cameraPhotoPath != null) {
                    result = Uri.parse(cameraPhotoPath);
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    result = Uri.parse(dataString);
                } else if (cameraPhotoPath != null) {
                    result = Uri.parse(cameraPhotoPath);
                }
            }
        }
        deleteEmptyCameraFile();
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }

    /**
     * createImageFile creates the file before the camera runs, so a cancelled or gallery pick
     * leaves a zero-byte file. Only such empty files are removed.
     */
    private void deleteEmptyCameraFile() {
        if (cameraPhotoPath != null) {
            File file = new File(Uri.parse(cameraPhotoPath).getPath());
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
        }
    }

    /**
     * Returning true tells the WebView this fragment handles the chooser and will answer the
     * stored callback later.
     */
    public boolean onFileChooserRequested(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // 先结束上一次未完成的选择回调
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
        }

        uploadMessageArray = filePathCallback;
        requestPermissionsAndPick(1);
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = uploadMsg;
        requestPermissionsAndPick(2);
    }

    /**
     * 请求权限然后照片
     */
    private void requestPermissionsAndPick(final int requestCode) {
        // A denial goes through onActivityResult with RESULT_CANCELED and no intent, so the
        // pending callback still gets null. If the activity is not alive, nothing is started and
        // the callback stays stored.
        Activity activity = getActivity();
        if(!CommonUtils.isActivityAlive(activity)) {
            return;
        }

        PermissionRequest2 request = new PermissionRequest2(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                "该功能需要存储权限和相机权限",
                new Callback2() {
                    @Override
                    public void callback(Object result) {
                        boolean granted = (Boolean) result;
                        if (granted) {
                            launchChooser(requestCode);
                        } else {
                            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                        }
                    }
                });

        request.request();
    }

    /**
     * 选择文件系统的文件
     */
    private void launchChooser(int requestCode) {
        if (!isAdded()) {
            return;
        }

        // Create the camera_big_selector Intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // We create a bucket for the photo we want to take
        File photoFile = null;

        // The camera entry is offered only when some app handles image capture and the temp file
        // was created. Otherwise takePictureIntent becomes null and only the image picker is
        // shown.
        if (takePictureIntent.resolveActivity(MyApplication.getAppContext().getPackageManager()) != null) {
            // We create a file to save the image
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            if (photoFile != null) {
                // Stored before launching so the result handlers can fall back to this path when
                // the camera returns no data.
                cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent = new ImageCaptureHelper().buildCaptureIntent(getActivity(), photoFile.getAbsolutePath());
            } else {
                takePictureIntent = null;
            }
        }

        // Create the file camera_big_selector
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // Here we create the camera_big_selector chooser that will give the camera_big_selector option
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        chooserIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        if (chooserIntent.resolveActivity(MyApplication.getAppContext().getPackageManager()) != null) {
            // Started from this fragment, so the result arrives at its onActivityResult with the
            // same request code, 1 or 2.
            startActivityForResult(chooserIntent, requestCode);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts a generated part between prefix and suffix, giving JPEG_, the
        // formatted time, an underscore, that part, then .jpg. The file already exists, empty,
        // when this returns.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Wrapping the view in a weak reference lets it be collected once nothing else holds it, even
     * while this fragment stays attached.
     */
    public void setWebView(HJWebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }
}
