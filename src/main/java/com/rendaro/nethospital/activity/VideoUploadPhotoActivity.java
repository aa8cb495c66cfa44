/*
 * Lets the user pick photos and uploads them one at a time, then closes once every queued photo
 * has gone up. The submit button hands the inherited photos list to PhotoProcessTask, whose result
 * arrives in onPhotosProcessed. That method queues new paths in pendingPaths and starts
 * uploadNextPhoto. Each server reply goes through onUploadFinished, which moves the path to
 * uploadedPaths on success or leaves it queued on failure, then calls uploadPhoto for the next
 * index until the queue is passed. The two path lists are the state this chain shares, and a run
 * always starts from the head of the queue.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.view.ExpandedGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUploadPhotoActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener, PhotoGridAdapter.PhotoActionListener {

    private View addImageView;
    private ExpandedGridView photoGridView;
    /** 待上传图片路径列表 **/
    private final List<String> pendingPaths = new ArrayList<String>();
    /** 已上传图片路径列表 **/
    private final List<String> uploadedPaths = new ArrayList<String>();

    /**
     * Read from the launching intent and sent with every upload; bizType also chooses the upload
     * endpoint.
     */
    private String bizType;
    private String bizId;
    /**
     * Chooses how the large add button picks photos: only 1001 and 1002 have a branch in onClick,
     * and any other value leaves the button inert.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_upload_photo);
        super.onCreate(savedInstanceState);
        // These extras are read after super.onCreate returns, so they are still null or 0 during
        // anything that call triggers.
        bizType = getIntent().getStringExtra("bizType");
        bizId = getIntent().getStringExtra("bizId");
        from = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("上传图片");

        // 初始化标题右侧
        Button rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setText("提交");
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        addImageView = findViewById(R.id.btn_video_upload_image_big);
        photoGridView = (ExpandedGridView) findViewById(R.id.grid_video_upload_image);

        addImageView.setOnClickListener(this);

        photoAdapter = new PhotoGridAdapter(this, photos, R.drawable.ico_tianjia, this);
        photoGridView.setAdapter(photoAdapter);
    }

    @Override
    protected void onPhotoListUpdated() {
        // A size above 1 swaps the single large add button for the grid; a list with at most one
        // entry shows only the button.
        if(photos.size() > 1){
            addImageView.setVisibility(View.GONE);
            photoGridView.setVisibility(View.VISIBLE);
        }else{
            addImageView.setVisibility(View.VISIBLE);
            photoGridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
                // A new processing task starts only while the inherited processing flag is false.
                if (CommonUtils.isNullOrEmpty(photos) || photos.isEmpty()) {
                    Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
                } else if (!processing) {
                    new PhotoProcessTask().execute(photos);
                }
                break;

            case R.id.btn_video_upload_image_big:
                if(from == 1001) {
                    PhotoSelectActivity.start(this, false, 1006);
                }else if(from == 1002) {
                    singleChoice = false;
                    showPhotoPicker();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPhotosProcessed(List<String> photoPaths) {
        // A null or empty result means processing produced nothing, so the queue is left
        // untouched.
        if(photoPaths == null || photoPaths.isEmpty()){
            Toast.makeText(MyApplication.getAppContext(), "处理图片失败，请重新选择图片。", Toast.LENGTH_SHORT).show();
            return;
        }

        // Paths already uploaded or already queued are skipped, so submitting the same selection
        // again queues only the new photos.
        for (String path : photoPaths) {
            if (!uploadedPaths.contains(path) && !pendingPaths.contains(path)) {
                pendingPaths.add(path);
            }
        }
        // 开始上传
        uploadNextPhoto();

    }

    private void uploadNextPhoto() {
        if (!pendingPaths.isEmpty()) {
            processingDialog.showProgressDialog(this, "图片上传中...");
            uploadPhoto(pendingPaths.get(0));
        }
    }

    private void uploadPhoto(final String path) {
        // If the screen is closing, the whole queue is dropped so no further uploads chain from
        // here.
        if (isFinishing()) {
            pendingPaths.clear();
            processingDialog.dismissAllDialogs();
            return;
        }
        // 待上传图片超过8张时不再上传
        if(pendingPaths.size() > 8){
            processingDialog.dismissAllDialogs();
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        File imgFile = new File(path);
        if (imgFile.exists()) {
            params.put("userfile0", imgFile);
        } else {
            onUploadFinished(path, true);
            return;
        }

        params.put("bizType", bizType);
        params.put("bizId", bizId);

        // bizType "19" selects the rapid consult endpoint; every other value, including null,
        // selects the video interrogation one.
        sendLegacyRequestWithLoading("19".equals(bizType) ? "/api/rapid_consult/uploadImgFile" : "/api/video_interrogation/uploadImgFile", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String source) {
                if(isFinishing()){
                    return;
                }
                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(source);
                // An already empty queue ends the run as complete without going through
                // onUploadFinished.
                if(pendingPaths.isEmpty()){
                    Toast.makeText(MyApplication.getAppContext(), "图片上传完成", Toast.LENGTH_SHORT).show();
                    processingDialog.dismissAllDialogs();
                    finish();
                }else{
                    onUploadFinished(path, response.result);
                }
            }
        }, false);
    }

    private void onUploadFinished(String path, boolean success) {
        // index points at the next path to send: a failure keeps the path queued and steps past
        // it, while a success removes it so the following path slides into the same index. Example
        // with [a, b]: a fails, so index 1 sends b; b succeeds and is removed, leaving [a]; index
        // 1 is now past the end, and the partial-failure toast shows.
        int index = pendingPaths.indexOf(path);
        if (!success) {
            index++;
        } else {
            if (!pendingPaths.remove(path)) {
                // When the path was not in the queue, indexOf gave -1, and this moves index to 0,
                // restarting from the head.
                index++;
            }
            if (!uploadedPaths.contains(path)) {
                uploadedPaths.add(path);
            }
        }

        if (index >= 0 && index < pendingPaths.size()) {
            // 继续上传下一张
            uploadPhoto(pendingPaths.get(index));
        } else {
            // 上传结束
            processingDialog.dismissAllDialogs();
            // Only a fully drained queue closes the screen; failed paths stay queued and are sent
            // again after the next submit.
            if (pendingPaths.isEmpty()) {
                Toast.makeText(MyApplication.getAppContext(), "图片上传完成", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(MyApplication.getAppContext(), "图片上传结束，部分图片上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPhotoClick(int position) {

    }

    @Override
    public void onAddClick() {
        showPhotoPicker();
    }

    @Override
    public void onDeleteClick(int position) {
        photos.remove(position);
        photoAdapter.notifyDataSetChanged();
        // Recomputed from the remaining entries minus one; for example, 3 entries left gives 8 - 2
        // = 6.
        MenuLabels.keyCount = 8 - (photos.size() - 1);

        onPhotoListUpdated();
    }
}
