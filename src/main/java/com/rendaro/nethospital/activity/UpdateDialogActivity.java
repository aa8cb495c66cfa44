/*
 * Shows an update prompt for the VersionMessage passed in the launching Intent, then downloads the
 * new package and hands it to the system installer. Control runs launch, onCreate,
 * loadVersionMessage, then handleVersionMessage, which shows an optional dialog for status "1" or
 * a forced dialog for status "2", and finishes for any other status. Pressing update asks for
 * storage write permission. If it is granted, downloadApk runs; if it is refused, the same dialog
 * opens again. The download callback drives the shared progress dialog and, on success, calls
 * installApk, which opens the installer only for an archive that passes the package-name and
 * signature check.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.c.a.b.b_2;
import com.c.a.c.a.d_2;
import com.rendaro.common.util.AppSignatureUtils;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.VersionMessage;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.StorageHelper;
import com.rendaro.nethospital.util.ToastUtil;

import java.io.File;

public class UpdateDialogActivity extends BaseActivity {

    /**
     * Holds the version prompt currently shown. The update buttons dismiss it through this field,
     * so it is assigned before show() is called.
     */
    private AlertDialog updateDialog;
    /**
     * Created lazily by showDownloadProgress and reused after that. The download callback updates
     * it and dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Starts this screen with the message stored as a Serializable extra, under the same key that
     * loadVersionMessage reads back.
     */
    public static void launch(Context context, VersionMessage message) {
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra("newVersionMessage", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadVersionMessage();
    }

    /**
     * Nothing to bind, because the screen consists only of dialogs.
     */
    @Override
    protected void initViews() {
    }

    /**
     * Without the extra there is nothing to prompt for, so the activity closes at once instead of
     * staying empty.
     */
    private void loadVersionMessage() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("newVersionMessage")) {
            VersionMessage message = (VersionMessage) intent.getSerializableExtra("newVersionMessage");
            handleVersionMessage(message);
            return;
        }
        finish();
    }

    private void handleVersionMessage(final VersionMessage message) {
        // A switch on a String calls equals on the status, so a null status throws here and never
        // reaches the default branch.
        switch (message.getUpdatestatus()) {
            case "1":
                showOptionalUpdateDialog(message);
                break;
            case "2":
                showForcedUpdateDialog(message);
                break;
            // Any other status closes the screen without showing a dialog.
            default:
                finish();
                break;
        }
    }

    /**
     * Cancel dismisses the dialog and closes the activity; update moves on to the permission
     * check. Back presses and outside taps are ignored, so one of the two buttons must be chosen.
     */
    private void showOptionalUpdateDialog(final VersionMessage message) {
        updateDialog = new AlertDialog.Builder(this)
                .setTitle("有新版本")
                .setMessage(message.getMsg())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialog.dismiss();
                        checkStoragePermission(message);
                    }
                })
                .setCancelable(false).create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    private void showForcedUpdateDialog(final VersionMessage message) {
        // Stores "0" under version_check_date before the forced prompt. That prompt offers only
        // the update button, with back presses and outside taps disabled.
        PreferenceHelper.setString("version_check_date", "0");
        updateDialog = new AlertDialog.Builder(this)
                .setTitle("有新版本")
                .setMessage(message.getMsg())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialog.dismiss();
                        checkStoragePermission(message);
                    }
                })
                .setCancelable(false).create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * A null message ends the screen, since the download needs the message's URL and version.
     */
    private void checkStoragePermission(final VersionMessage message) {
        if (message == null) {
            finish();
            return;
        }
        // The callback receives a Boolean. On denial, handleVersionMessage runs again and shows
        // the dialog for the same status, so the user can retry or, for an optional update,
        // cancel.
        new PermissionRequest2(this, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_tips_write_external_storage, new Callback2() {
            @Override
            public void callback(Object result) {
                onPermissionResult((Boolean) result);
            }

            public void onPermissionResult(Boolean hasPermission) {
                if (hasPermission) {
                    downloadApk(message);
                } else {
                    handleVersionMessage(message);
                }
            }
        }).request();
    }

    private void downloadApk(VersionMessage message) {
        // The target folder sits under the external storage root's Downloads directory with two
        // fixed subfolders. The trailing separator lets file names be appended directly.
        String downloadDir = StorageHelper.getExternalStorageRoot() + File.separatorChar + Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "examplevendor" + File.separator + "apks" + File.separator;
        File baseDir = new File(downloadDir);
        if (!baseDir.exists()) {
            // mkdirs creates the whole chain of missing parent folders in one call.
            baseDir.mkdirs();
        }
        // Remove previously downloaded packages
        File[] files = baseDir.listFiles();
        // listFiles returns null when the folder cannot be listed, and the cleanup is then
        // skipped. Only regular files whose names start with the fixed prefix are deleted, so
        // other files in the folder stay.
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith("麦苗-")) {
                    file.delete();
                }
            }
        }
        // The file name is the fixed prefix plus the reported version. For example, version 3.2.0
        // gives the prefix followed by "3.2.0.apk".
        String path = downloadDir + File.separator + "麦苗-" + message.getVersion() + ".apk";
        // The progress dialog is shown before the request starts, so the first progress callback
        // already has a visible dialog to update.
        showDownloadProgress();
        // The call receives the package URL, the target path, two true flags and the callback from
        // createDownloadCallback.
        new com.c.a.a_2().a(message.getUrl(), path, true, true, createDownloadCallback());
    }

    /**
     * Both success and failure dismiss the progress dialog and finish the activity, so the screen
     * closes once the download ends either way.
     */
    private d_2<File> createDownloadCallback() {
        return new d_2<File>() {
            @Override
            public void onSuccess(com.c.a.c.d_2<File> response) {
                progressDialog.dismiss();
                // Installs only if the returned file is on disk. finish runs in either case.
                if (response.a.exists()) {
                    installApk(MyApplication.getAppContext(), response.a);
                }
                finish();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // The percentage is computed as current*100/total in long arithmetic before the
                // int cast. For example, 3,000,000 of 12,000,000 bytes gives 25, which fits the
                // dialog's maximum of 100.
                progressDialog.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onFailure(b_2 error, String msg) {
                progressDialog.dismiss();
                Toast.makeText(MyApplication.getAppContext(), "下载更新包失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

    private void showDownloadProgress() {
        // Built only once, so a second download reuses the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在下载新版本");
            progressDialog.setMax(100);
        }
        progressDialog.show();
    }

    private void installApk(Context context, File file) {
        // Each condition guards the next one: a missing or unreadable file fails before the
        // signature check tries to read the archive.
        if (file.exists() && file.canRead() && isSignatureValid(file.getPath())) {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(this, "com.rendaro.nethospital.fileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the caller passes the application context, not an
            // activity, to startActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            ToastUtil.showToast("无效的安装包");
        }
    }

    // The archive must carry this app's package name, and both the installed app and the archive
    // must be signed with the expected release certificate
    private boolean isSignatureValid(String apkFilePath) {
        // Starts as false, so a package-name mismatch, including a null name read from the
        // archive, returns false without reading any signatures.
        boolean isValid = false;
        if (TextUtils.equals(MyApplication.getAppContext().getPackageName(), AppSignatureUtils.getArchivePackageName(MyApplication.getAppContext(), apkFilePath))) {
            String currentSignature = AppSignatureUtils.getSignature(MyApplication.getAppContext());
            String archiveSignature = AppSignatureUtils.getArchiveSignature(MyApplication.getAppContext(), apkFilePath);
            // Both signatures are compared case-insensitively with the same fixed value. The check
            // therefore also fails when the running app itself carries a different certificate.
            isValid = "BF33A1EC3BA63BC8412294FC1A00D541".equalsIgnoreCase(currentSignature)
                    && "BF33A1EC3BA63BC8412294FC1A00D541".equalsIgnoreCase(archiveSignature);
        }
        return isValid;
    }
}
