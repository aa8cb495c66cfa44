/*
 * Base for screens that collect up to eight photos from the camera or an album picker and compress
 * them before upload. photoItems always ends with one extra entry after the real photos, so the
 * photo count is size() - 1 and new photos are inserted just before that last entry. Each change
 * updates the shared MenuLabels.keyCount to the number of slots left and calls the subclass hooks.
 * PhotoUploadTask then scales and saves each photo off the main thread, collects the output paths
 * in photoPaths and hands them to onPhotosSelected.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.rendaro.common.util.ImageCaptureHelper;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.PhotoSelectActivity;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.helper.ImagePathGenerator;
import com.rendaro.nethospital.helper.StorageHelper;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.util.BitmapUtil;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 具有拍照及相册选择功能的页面
 */
public abstract class UploadWithPhotoBaseFragment extends BaseFragment
{

    /**
     * 文件路径
     */
    protected List<LocalPhotoItem> photoItems;
    /**
     * Dialog shown while PhotoUploadTask runs; dismissed on finish, on cancel and whenever the
     * fragment pauses.
     */
    protected Dialog progressDialog2;
    protected List<String> photoPaths;
    protected int photoCount;
    /**
     * Counts only camera captures; it is never reset here.
     */
    protected int cameraPhotoCount;
    /**
     * Remembered between starting the camera and its result, because the result intent is not read
     * for the path.
     */
    private String cameraPhotoPath;
    protected boolean uploading = false;
    protected BaseAdapter adapter;
    protected boolean singleSelect;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Resets the shared slot counter to the full eight for this screen. The trailing entry
        // added next is the one every insertion goes in front of.
        MenuLabels.keyCount = 8;
        photoItems = new ArrayList<>();
        photoItems.add(new LocalPhotoItem());
        photoPaths = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        dismissDialog();
    }

    protected void dismissDialog()
    {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    protected void showPhotoChooser()
    {
        // Subtracting the trailing entry gives the real photo count; with eight photos size() is 9
        // and the chooser is refused.
        if (photoItems.size() - 1 >= 8) {
            ToastUtil.showToast("最多可选择8张", 0);
            return;
        }

        String[] item = {getResources().getString(R.string.uploadphotodialog1), getResources().getString(R.string.uploadphotodialog2), getResources().getString(R.string.uploadphotodialog3)};
        AlertDialog.Builder build = new AlertDialog.Builder(getContext());
        build.setTitle(getResources().getString(R.string.uploadphotodialog4));
        new AlertDialog.Builder(getContext()).setTitle("选择照片").setItems(item, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Index 0 opens the camera and 1 the album picker; the third item matches no case
                // and just closes the dialog.
                switch (which) {
                    case 0:
                        // A timestamp file name gives each capture its own path; subclasses can
                        // change the location through createPhotoFile.
                        cameraPhotoPath = createPhotoFile(String.valueOf(System.currentTimeMillis()));
                        new ImageCaptureHelper().captureImage(UploadWithPhotoBaseFragment.this, cameraPhotoPath, 113);
                        break;
                    case 1:
                        Intent intent = new Intent(getContext(), PhotoSelectActivity.class);
                        intent.putExtra("single", singleSelect);
                        startActivityForResult(intent, 1006);
                        break;
                }
            }
        }).create().show();
    }

    /**
     * 创建照片文件路径,继承该类的Fragment可以重写该方法 自定义该路径
     */
    protected String createPhotoFile(String fileName)
    {
        return StorageHelper.getShootPhotoPath(fileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.logInfoWithTag(getClass().getSimpleName(), "onActivityResult resultCode " + resultCode + "   RESULT_OK " + Activity.RESULT_OK);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 113:
                    LocalPhotoItem item = new LocalPhotoItem();
                    item.path = cameraPhotoPath;
                    // Registers the new file with the media scanner so the captured photo appears
                    // in the device gallery.
                    MediaScannerConnection.scanFile(getContext(), new String[]{item.path}, null, null);
                    cameraPhotoCount++;
                    // Inserting at size() - 1 keeps the trailing entry last. Example: with two
                    // photos (size 3) the capture goes to index 2, size becomes 4 and keyCount
                    // becomes 8 - 3 = 5.
                    photoItems.add(photoItems.size() - 1, item);
                    MenuLabels.keyCount = 8 - (photoItems.size() - 1);
                    // The subclass hook runs only when an adapter is set, so subclasses must
                    // assign adapter to be notified.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        onPhotosChanged();
                    }
                    break;
                case 1006:
                    LogUtil.logError(PhotoSelectModel.getInstance().getSelectPhotoList().size() + "");
                    // The picker returns its selection through the PhotoSelectModel singleton, not
                    // through the result intent.
                    photoItems.addAll(photoItems.size() - 1, PhotoSelectModel.getInstance().getSelectPhotoList());
                    photoCount = photoItems.size() - 1;
                    LogUtil.logError("photoCount=" + photoCount);
                    MenuLabels.keyCount = 8 - (photoItems.size() - 1);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        onPhotosChanged();
                    }
                    break;
            }
        }
    }

    protected abstract void onPhotosSelected(List<String> list);

    protected abstract void onPhotosChanged();

    /**
     * Expects one list argument, normally photoItems. AsyncTask runs onPreExecute, onPostExecute
     * and the cancel callbacks on the main thread and doInBackground on a worker thread.
     */
    public class PhotoUploadTask extends AsyncTask<List<LocalPhotoItem>, Integer, Void>
    {
        @Override
        protected void onCancelled()
        {
            dismissDialog();
        }

        /**
         * AsyncTask calls this overload on cancellation; overriding it routes that to
         * onCancelAfter, which subclasses can override.
         */
        @Override
        protected void onCancelled(Void aVoid)
        {
            onCancelAfter(aVoid);
        }

        protected void onCancelAfter(Void aVoid)
        {
            dismissDialog();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            onFinish(aVoid);
        }

        /**
         * Clears the uploading flag and passes the collected paths to the subclass, which may get
         * fewer paths than photos if some failed to save.
         */
        protected void onFinish(Void aVoid)
        {
            uploading = false;
            dismissDialog();
            onPhotosSelected(photoPaths);
        }

        @Override
        protected void onPreExecute()
        {
            uploading = true;
            // Cleared before each run so results from an earlier upload are not mixed in.
            photoPaths.clear();
            progressDialog2 = new AlertDialog.Builder(getContext(), R.style.DialogTheme).create();
            progressDialog2.show();
            // The custom layout is set after show(), once the dialog window exists, so it replaces
            // the default content.
            progressDialog2.setContentView(R.layout.dialog);
        }

        @Override
        protected Void doInBackground(List<LocalPhotoItem>... params)
        {
            // Works on a snapshot so that changes to the caller's list while this runs do not
            // disturb the loop.
            List<LocalPhotoItem> copyOfPhotoMap = new ArrayList<>();
            copyOfPhotoMap.addAll(params[0]);
            for (LocalPhotoItem item : copyOfPhotoMap) {
                String fileFullName = item.path;
                // Items without a path are skipped, so the trailing entry adds nothing.
                if (!TextUtils.isEmpty(fileFullName)) {
                    String targetPath = ImagePathGenerator.createImagePath(MyApplication.getAppContext(), fileFullName);

                    File target = new File(targetPath);
                    // The target path is derived from the source path, so a photo compressed on an
                    // earlier run is reused instead of being compressed again.
                    if (target.exists()) {
                        //避免二次压缩
                        photoPaths.add(targetPath);
                    } else {
                        //先缩小 再压缩
                        Bitmap mBitmap = BitmapUtil.decodeSampledBitmap(fileFullName, 480, 960);
                        // A photo is kept only when saving succeeds; a failed decode or write just
                        // leaves it out of photoPaths.
                        if (BitmapUtil.saveBitmap(mBitmap, targetPath, 200, true)) {
                            photoPaths.add(targetPath);
                        }
                    }
                }
            }
            copyOfPhotoMap.clear();
            return null;
        }
    }
}
