/*
 * Saves a shareable report image for a food analysis to the device pictures folder, asking for
 * storage write permission first. Once permission is granted, it shows a loading dialog and either
 * downloads the given image url directly or first asks the server for the url by foodAnalysisId.
 * It then downloads into the pictures directory and has the media scanner index the file. Each
 * outcome the code handles reports through saveCallback, which only closes the loading dialog.
 */
package com.rendaro.nethospital.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.common.util.MediaScanner;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.MultiDownloadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareImageSaver {
    private final Activity activity;
    /**
     * Holds the dialog of the latest save, which saveCallback dismisses.
     */
    private LoadingDialog loadingDialog;
    /**
     * Shared by all saves. It ignores the result and only closes the loading dialog, because the
     * success toast is shown by the download callback.
     */
    private final Callback2<Boolean> saveCallback = new Callback2<Boolean>() {
        @Override
        public void callback(Boolean result) {
            onSaveFinished(result);
        }

        public void onSaveFinished(Boolean success) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };
    public ShareImageSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Entry point for a save; nothing happens if the permission is refused.
     */
    public void saveShareImage(final String foodAnalysisId, final String imageUrl) {
        new PermissionRequest2(activity, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_tips_write_external_storage, new Callback2<Boolean>() {
            @Override
            public void callback(Boolean result) {
                onPermissionResult(result);
            }

            public void onPermissionResult(Boolean granted) {
                if (granted) {
                    fetchAndSaveImage(foodAnalysisId, imageUrl);
                }
            }
        }).request();
    }

    private void fetchAndSaveImage(String foodAnalysisId, String imageUrl) {
        // The save stops here only when both the id and the url are missing. The toast asks the
        // user to retry, and no dialog is shown.
        if (TextUtils.isEmpty(foodAnalysisId) && TextUtils.isEmpty(imageUrl)) {
            Toast.makeText(MyApplication.getAppContext(), "数据还没有加载完成，请稍候重试", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog = LoadingDialog.show(activity, "正在获取图片...");
            // without a known image url, ask the server for it first
            if (TextUtils.isEmpty(imageUrl)) {
                fetchShareImageUrl(foodAnalysisId, saveCallback);
            } else {
                downloadAndSaveImage(imageUrl, saveCallback);
            }
        }
    }

    /**
     * Asks the server for the share image url of foodAnalysisId and hands it to
     * downloadAndSaveImage. A failed result or an empty url reports false.
     */
    private void fetchShareImageUrl(@NonNull String foodAnalysisId, @Nullable final Callback2<Boolean> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("foodAnalysisId", foodAnalysisId);
        new BaseRequest().requestWithListener("/api/foods/getReportShareImageUrl", request, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                HttpRequestResponse result = new BaseRequest().parseResponse(response);
                if (!result.result) {
                    if (callback != null) {
                        callback.callback(false);
                    }
                    return;
                }

                String url = (String) new BaseRequest().parseElement(result.data, String.class);
                if (TextUtils.isEmpty(url)) {
                    if (callback != null) {
                        callback.callback(false);
                    }
                } else {
                    downloadAndSaveImage(url, callback);
                }
            }
        });
    }

    private void downloadAndSaveImage(@NonNull String imageUrl, final Callback2<Boolean> callback) {
        // If the pictures directory is not writable, a storage toast is shown and the save fails
        // before any download starts.
        String path = StorageHelper.getPicturesDirectory();
        if (!StorageHelper.isWritableDirectory(path)) {
            Toast.makeText(MyApplication.getAppContext(), "存储空间不可用", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.callback(false);
            }
            return;
        }

        // The name is shareFoodAnalysis_<millis>.png, so saves made in different milliseconds get
        // different files.
        String fileName = String.format(path + "shareFoodAnalysis_%d.png", System.currentTimeMillis());
        MultiDownloadCallback downloader = new MultiDownloadCallback(imageUrl, fileName, new com.c.a.c.a.d_2<File>() {
            @Override
            public void onSuccess(com.c.a.c.d_2<File> result) {
                // Scanning makes the new file show up in the gallery right away.
                MediaScanner.scanFile(MyApplication.getAppContext(), result.a.getAbsoluteFile());
                Toast.makeText(MyApplication.getAppContext(), "图片已保存到设备的相册中", Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.callback(true);
                }
            }

            @Override
            public void onFailure(com.c.a.b.b_2 error, String msg) {
                if (callback != null) {
                    callback.callback(false);
                }
            }
        }, null);
        downloader.download();
    }
}
