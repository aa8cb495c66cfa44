/*
 * Launches a camera app to save a photo to a given file path, for either an Activity or a support
 * Fragment. Both entry points first ask for storage and camera permission through
 * PermissionRequest2, and only when the callback reports every permission granted do they build
 * the capture intent and start it for a result with the caller's request code. When permission is
 * refused or no app can handle the intent, nothing is started and the caller receives no result.
 */
package com.rendaro.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.rendaro.nethospital.callback.Callback2;

import java.io.File;

public class ImageCaptureHelper {

    public void captureImage(@NonNull final Activity activity,
                             @NonNull final String filePath,
                             final int requestCode) {
        requestCameraPermission(activity, new Callback2() {
            @Override
            public void callback(Object result) {
                // PermissionRequest2 passes a boxed Boolean that is true only when every requested
                // permission is held.
                handleResult((Boolean) result);
            }

            public void handleResult(Boolean granted) {
                if (granted) {
                    Intent intent = buildCaptureIntent(activity, filePath);
                    // resolveActivity returns null when no installed app handles image capture;
                    // then the request is silently dropped.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }
        });
    }

    public void captureImage(@NonNull final Fragment fragment,
                             @NonNull final String filePath,
                             final int requestCode) {
        // The fragment must be attached here, because its Activity is needed to start the
        // permission flow.
        requestCameraPermission(fragment.getActivity(), new Callback2() {
            @Override
            public void callback(Object result) {
                handleResult((Boolean) result);
            }

            public void handleResult(Boolean granted) {
                if (granted) {
                    // The Activity is fetched again because the answer can come after dialogs and
                    // user input, by which time the fragment may be detached or its Activity
                    // finishing.
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = buildCaptureIntent(activity, filePath);
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            // Started through the fragment so that the result is delivered to the
                            // fragment's onActivityResult.
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Both permissions are requested together; the callback gets true only when both are held, and
     * the rationale text is shown in any dialog PermissionRequest2 opens.
     */
    private void requestCameraPermission(@NonNull final Activity activity, Callback2<Boolean> callback) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        String rationale = "拍摄照片需要存储权限和相机权限";
        new PermissionRequest2(activity, permissions, rationale, callback).request();
    }

    @NonNull
    public Intent buildCaptureIntent(@NonNull Context context, @NonNull String filePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(filePath);
        Uri uri;
        // Before Android N a plain file Uri is passed; from N on, a content Uri from FileProvider
        // is used with read and write grants so the camera app may write into it. The authority
        // must match a FileProvider declared by the app and the path must lie inside its
        // configured paths, or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 读
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 写
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    "com.rendaro.nethospital.fileProvider", file);
        }
        // With EXTRA_OUTPUT set, the camera app writes the full-size image to that Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

}
