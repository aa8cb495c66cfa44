/*
 * Provides a base for screens that let the user collect up to 8 photos from the camera or an album
 * picker and turn them into resized files for upload. photos starts with one placeholder item and
 * new items are inserted before it, so the real count is photos.size() - 1; MenuLabels.keyCount is
 * set to 8 minus that count. showPhotoPicker opens a menu, openCamera and openAlbum start requests
 * 113 and 1006, and onActivityResult adds the results and notifies the subclass through
 * onPhotoListUpdated. PhotoProcessTask then processes each photo off the main thread, reusing
 * earlier outputs through pathCache, and passes the collected paths to onPhotosProcessed.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.rendaro.common.util.ImageCaptureHelper;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.ImagePathGenerator;
import com.rendaro.nethospital.helper.StorageHelper;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.util.BitmapUtil;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UploadWithPhotoBaseActivity extends BaseActivity  {

    /**
     * Selected photos followed by the trailing placeholder added in onCreate. Both hasPhotos and
     * the 8-photo limit subtract that placeholder.
     */
    protected List<LocalPhotoItem> photos;                //用户选择的照片列表
	/**
	 * Output paths of the latest PhotoProcessTask run. The list is cleared when a run starts and
	 * filled without duplicates.
	 */
	protected List<String> uploadPaths;
	/**
	 * Set from the list size after an album pick; camera shots do not update it.
	 */
	protected int photoCount;                                        //已选择照片数量
	/**
	 * Incremented for each successful camera result. Nothing in this class decrements it.
	 */
	protected int cameraCount;                                    //拍照数量
	/**
	 * Optional. When it is null, results are still added to photos, but onPhotoListUpdated is not
	 * called.
	 */
	protected BaseAdapter photoAdapter;
	/**
	 * Passed to the album picker as its "single" extra.
	 */
	protected boolean singleChoice;
	/**
	 * Maps a source photo path to its processed copy, so a photo handled once is not decoded again
	 * while this activity instance lives.
	 */
	protected Map<String, String> pathCache = new HashMap<String, String>();
    /**
     * True from the start of a PhotoProcessTask run until onProcessingComplete.
     */
    protected boolean processing = false;
    protected DialogHelper processingDialog;
    /**
     * Target file of the current camera capture. It is read back in onActivityResult, so it must
     * be set before the capture starts.
     */
    protected String cameraImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Resets the remaining-slot counter to the full 8 for a fresh screen.
        MenuLabels.keyCount = 8;
        photos = new ArrayList<LocalPhotoItem>();
        // Trailing placeholder. Every later insert goes at index size()-1 to keep it in last
        // place.
        photos.add(new LocalPhotoItem());
		uploadPaths = new ArrayList<String>();
		// photos and uploadPaths already exist when super.onCreate runs; processingDialog is
		// created only afterwards.
		super.onCreate(savedInstanceState);
        processingDialog = new DialogHelper();
	}


    @Override
    protected void initViews() {

    }

    protected void onUploadCleared(){

    }

    /**
     * Dismisses the processing dialogs when the screen leaves the foreground. A running task still
     * continues and dismisses them again when it ends.
     */
    protected void onPause() {
        super.onPause();
        dismissProcessingDialog();
    }

    protected void dismissProcessingDialog() {
        processingDialog.dismissAllDialogs();
    }

    protected void onUploadPrepared(){

    }

	/**
	 * Checks for a size greater than 1, because the placeholder alone gives a size of 1.
	 */
	protected boolean hasPhotos() {
		return photos != null && photos.size() > 1;
	}

	/**
	 * 打开选择照片菜单
	 */
	protected void showPhotoPicker(){
        // The real count is the size minus the placeholder. For example, a size of 9 gives 8
        // photos, so only the toast appears and no menu opens.
        if (photos.size() - 1 >= 8) {
            ToastUtil.showToast("最多可选择8张", Toast.LENGTH_SHORT);
        } else {
            String[] sStrings = new String[]{getResources().getString(R.string.uploadphotodialog1), getResources().getString(R.string.uploadphotodialog2), getResources().getString(R.string.uploadphotodialog3)};
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("选择照片")
                    .setItems(sStrings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 opens the camera and index 1 the album. The third entry,
                            // index 2, closes the menu and does nothing else.
                            switch (which) {
                                case 0:
                                    openCamera();
                                    break;

                                case 1:
                                    openAlbum();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }).create();
            dialog.show();
        }
	}

	protected void openAlbum() {
        // The result arrives as request 1006. The picked photos are then read from
        // PhotoSelectModel, not from the returned Intent.
        Intent photoActivty = new Intent(UploadWithPhotoBaseActivity.this, PhotoSelectActivity.class);
        photoActivty.putExtra("single", this.singleChoice);
        startActivityForResult(photoActivty, 1006);
	}

    protected void openCamera() {
        // Passes the current time in milliseconds as the name argument, so each shot gets its own
        // path.
        cameraImagePath = StorageHelper.getShootPhotoPath(System.currentTimeMillis() + "");
        ImageCaptureHelper imageCaptureHelper = new ImageCaptureHelper();
        // 113 is the request code that onActivityResult handles as a camera result.
        imageCaptureHelper.captureImage(this, cameraImagePath, 113);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logInfoWithTag(this.getClass().getSimpleName(), "onActivityResult resultCode " + resultCode + "   RESULT_OK " + RESULT_OK);
		// Cancelled or failed results change nothing, and cameraImagePath keeps its last value.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// photo taken with the camera
			case 113:
				LocalPhotoItem photoItem = new LocalPhotoItem();
				photoItem.path = cameraImagePath;
				if(!TextUtils.isEmpty(photoItem.path)) {
					// Asks the media scanner to index the new shot so other apps can see it.
					MediaScannerConnection.scanFile(this, new String[] {photoItem.path.toString()}, null, null);
					cameraCount++;
					// Inserts the shot before the placeholder. For example, [A, placeholder]
					// becomes [A, shot, placeholder], giving a count of 2 and a keyCount of 6.
					photos.add(photos.size()-1, photoItem);
					MenuLabels.keyCount = 8 - (photos.size() - 1);
					if (photoAdapter != null) {
						photoAdapter.notifyDataSetChanged();
                        onPhotoListUpdated();
					}
				}
				break;

				// photos picked in the album
				case 1006:
					LogUtil.logError(""+PhotoSelectModel.getInstance().getSelectPhotoList().size());
					// Inserts the whole selection from PhotoSelectModel, in order, before the
					// placeholder. photoCount then becomes the new real count, and keyCount
					// becomes 8 minus that count.
					photos.addAll(photos.size()-1, PhotoSelectModel.getInstance().getSelectPhotoList());
					photoCount = photos.size() - 1;
					LogUtil.logError("photoCount="+photoCount);
					MenuLabels.keyCount = 8 - (photos.size() - 1);
					if (photoAdapter != null) {
						photoAdapter.notifyDataSetChanged();
                        onPhotoListUpdated();
					}
					break;

			default:
				break;
			}
		}
	}


    protected void cropPhoto(Uri inUri, Uri outUri) {
        // Crops to a square of at most 100 dp per side, converted to pixels for this screen. The
        // result comes back through onActivityResult under the crop library's own request code.
        Crop.of(inUri, outUri)
                .asSquare().withMaxSize((int)dpToPx(100), (int)dpToPx(100))
                .start(UploadWithPhotoBaseActivity.this);
    }

    /**
     * Receives the processed paths after PhotoProcessTask finishes. The argument is the
     * uploadPaths list itself, which the next run clears.
     */
    protected abstract void onPhotosProcessed(List<String> resultList);

    /**
     * Called after a camera or album result has been added and the adapter has been refreshed.
     */
    protected abstract void onPhotoListUpdated();

    /**
     * Decodes the file at the Uri's path and rotates it according to the EXIF orientation. The
     * exif object must describe the same file.
     */
    protected Bitmap decodeRotatedBitmap(Uri uri, ExifInterface exif) throws IOException {
        Matrix matrix = new Matrix();
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // -1 marks "no rotation". Mirrored and other orientation values fall to the default branch
        // and keep the bitmap as it was decoded.
        int rotation = -1;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
        }

        if (rotation != -1) {
            matrix.postRotate(rotation);
            // Rotating with the matrix swaps width and height for 90 and 270 degrees, so a
            // 4000x3000 photo tagged ROTATE_90 comes back as 3000x4000. The original is recycled,
            // so only the rotated copy stays in memory.
            Bitmap rotatedbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotatedbitmap;
        }
        return bitmap;
    }

    private float dpToPx(float dp) {
        // Scales by the display density; for example, a density of 2.0 turns 100 dp into 200 px.
        // Callers cast the result to int, which drops any fraction.
        return getResources().getDisplayMetrics().density * dp;
    }


    /**
     * Takes a list of photos as its argument; only the first list, params[0], is read.
     */
    public  class PhotoProcessTask extends AsyncTask<List<LocalPhotoItem>, Integer, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so uploadPaths is empty when
            // processing starts.
            processing = true;
            uploadPaths.clear();
            processingDialog.showProgressDialog(UploadWithPhotoBaseActivity.this, "图片处理中...");
        }

        @Override
        protected Void doInBackground(List<LocalPhotoItem>... params) {
            return processPhotos(params);
        }

        protected Void processPhotos(List<LocalPhotoItem>... params) {
            // Loops over a copy, so changes made to the caller's list during the run do not affect
            // the loop.
            List<LocalPhotoItem> photoList = new ArrayList<LocalPhotoItem>();
            photoList.addAll(params[0]);
            for (LocalPhotoItem photo : photoList) {
                String photoPath = photo.path;
                // Empty paths and files that are no longer on disk are skipped and produce no
                // output path.
                if(!TextUtils.isEmpty(photoPath) && (new File(photoPath).exists())){
                    // A photo seen in an earlier run reuses its cached output. The contains check
                    // keeps uploadPaths free of duplicates when the same photo appears twice.
                    if(pathCache.containsKey(photoPath)){
                        String cachePath = pathCache.get(photoPath);
                        if(!uploadPaths.contains(cachePath)){
                            uploadPaths.add(cachePath);
                        }
                        continue;
                    }

                    String tmpImagePath = ImagePathGenerator.createImagePath(MyApplication.getAppContext(), photoPath);
                    // If a file already exists at the path ImagePathGenerator gives for this
                    // photo, that file is reused and cached without decoding the photo again.
                    if (new File(tmpImagePath).exists()) {
                        if (!pathCache.containsKey(photoPath)) {
                            pathCache.put(photoPath, tmpImagePath);
                        }
                        if (!uploadPaths.contains(tmpImagePath)) {
                            uploadPaths.add(tmpImagePath);
                        }
                        continue;
                    }
                    // Otherwise the photo is decoded with the 480 and 960 arguments and saved with
                    // 200 and true. If saving fails, the photo is left out, so uploadPaths can end
                    // up shorter than the input list.
                    Bitmap bitmap = BitmapUtil.decodeSampledBitmap(photoPath, 480, 960);
                    if (BitmapUtil.saveBitmap(bitmap, tmpImagePath, 200, true)) {
                        if (!pathCache.containsKey(photoPath)) {
                            pathCache.put(photoPath, tmpImagePath);
                        }

                        if (!uploadPaths.contains(tmpImagePath)) {
                            uploadPaths.add(tmpImagePath);
                        }
                    }
                }
            }
            photoList.clear();
            return null;
        }

        @Override
        protected void onCancelled() {
            dismissProcessingDialog();
        }

        @Override
        protected void onCancelled(Void resultList) {
            finishProcessing(resultList);
        }

        protected void finishProcessing(Void resultList) {
            dismissProcessingDialog();
        }


        @Override
        protected void onPostExecute(Void resultList) {
            onProcessingComplete(resultList);
        }

        protected void onProcessingComplete(Void resultList) {
            // processing is already false by the time onPhotosProcessed runs.
            processing = false;
            dismissProcessingDialog();
            onPhotosProcessed(uploadPaths);
        }
    }
}
