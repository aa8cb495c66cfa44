/*
 * Final step of a consultation. It reads the fields that NetConsultActivity gathered from the
 * intent bundle, asks for the question text, and submits everything to /api/consult/addConsult.
 * When there are photos, PhotoUploadTask compresses them to files off the UI thread, and its
 * onPostExecute calls submitConsult with the resulting paths. Without photos, submitConsult runs
 * straight away. The back arrow instead returns the typed question to NetConsultActivity, so it
 * survives a return visit.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.helper.ImagePathGenerator;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.util.BitmapUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络问诊图文问诊界面
 */
@Deprecated
public class NetCousultNextActivity extends BaseActivity implements View.OnClickListener, RecognizerDialogListener {
    private EditText contentEdit;
    private TextView commitView;
    private Button voiceButton;

    private ArrayList<LocalPhotoItem> photos;

    private String patientId;//获取就诊人的id
    private String doctorId;  //获取上一个界面传入的医生Id
    private String orderId;  //获取上一个界面传入的订单Id
    private String symptomDescribe;// 症状描述
    private String checkReport; //报告
    private String conditions;//病情情况
    private String addTime;//症状开始时间
    private String askContent; // 询问事项
    /**
     * Set when a submit starts and cleared when the reply arrives, success or failure. This blocks
     * a double submit but lets a failed one be retried.
     */
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_netcousult_next);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it uses commitView and contentEdit, which initViews
        // sets.
        initData();
    }

    private void initData() {
        commitView.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        String reinput = getIntent().getStringExtra("text");
        // Prefills the question the user typed on an earlier visit, passed back through
        // NetConsultActivity as "text".
        contentEdit.setText(reinput);
        if(bundle != null){

            //获取上一个界面传入的参数
            patientId = bundle.getString("patientId");
            doctorId = bundle.getString("doctorId");
            orderId = bundle.getString("orderId");
            symptomDescribe = bundle.getString("symptomDescribe");
            checkReport = bundle.getString("checkReport");
            // The bundle key is "condition", while the request field it feeds is "conditions".
            conditions = bundle.getString("condition");
            addTime = bundle.getString("addTime");
            bundle.getString("content");
            //传递照片的list
            photos = bundle.getParcelableArrayList("photo");
        }
    }

    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.netconsult_title_netconsult));
        contentEdit = (EditText) findViewById(R.id.et_netcousult_content);
        commitView = (TextView) findViewById(R.id.tv_netcousult_commit);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);

        //语音识别按钮
        voiceButton  = (Button) findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_netcousult_commit:
                if (submitting) {
                    ToastUtil.showToast("请勿重复提交数据");
                    return;
                }
                // checkAskContent also stores the text in askContent, which submitConsult sends.
                if (checkAskContent()) {
                    submitting = true;
                    //上传数据
                    //包含有图片
                    if(photos != null && photos.size() > 1){
                        //异步处理图片后上传
                        PhotoUploadTask task = new PhotoUploadTask();
                        //开始执行任务的时候，传递执行任务需要的参数
                        task.execute(photos);
                    }else{
                        // A list of one entry holds only NetConsultActivity's empty first item, so
                        // it counts as having no photos.
                        submitWithoutPhotos();
                    }

                    //结束第一个Activity
                    NetConsultActivity.instance.finish();
                    //本Activity不结束，在上传成功后在将本Activity结束
                }
                break;
            case R.id.iv_title_bar_left:
                //回到上一个Activity界面，intent中包含数据
                Intent nextIntent = new Intent(getApplicationContext(), NetConsultActivity.class);
                // Used only as result data: setResult returns it to NetConsultActivity, whose case
                // 1002 reads "text" into askContent.
                String content = contentEdit.getText().toString();
                if(content != null){
                    nextIntent.putExtra("text",content);
                }
                //成功返回
                setResult(RESULT_OK,nextIntent);
                //结束本Activity
                finish();
                break;
            case R.id.btn_voice:
                SpeechRecognizerHelper helper = new SpeechRecognizerHelper(this, this);
                helper.requestPermissionAndStart();
                break;
        }
    }

    /**
     * Compresses each photo into a file, then submits. A photo whose compressed copy already
     * exists is reused, and one whose save fails is left out of the upload.
     */
    class PhotoUploadTask extends AsyncTask<List<LocalPhotoItem>, Void, Void> {

        private List<String> uploadedPaths = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<LocalPhotoItem>... params) {
            List<LocalPhotoItem> photos = params[0];
            for (LocalPhotoItem photo : photos) {
                String path = photo.path;
                // Entries without a path are skipped.
                if (!TextUtils.isEmpty(path)) {
                    String dist = ImagePathGenerator.createImagePath(MyApplication.getInstance(), path);
                    // A file already at the generated path is reused without decoding the source
                    // again.
                    if (new File(dist).exists()) {
                        uploadedPaths.add(dist);
                    } else {
                        // The source is decoded at a reduced size, sampled against 480 by 960,
                        // before being saved to dist.
                        int sampleWidth = 480;
                        int sampleHeight = 960;
                        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(path, sampleWidth, sampleHeight);
                        // Only a successful save adds the path, so a failing photo is dropped
                        // rather than stopping the whole upload.
                        if (BitmapUtil.saveBitmap(bitmap, dist, 200, true)) {
                            uploadedPaths.add(dist);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Void result) {
            //回调完成，将数据上传
            submitConsult(uploadedPaths);

        }

    }

    @Override
    protected void dismissLoading() {
        // loadingDialog may never have been created.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    private void submitConsult(List<String> fileList) {
        Map<String, Object> params = new HashMap();
        params.put("id", patientId);
        params.put("doctorId", doctorId);
        // orderId is sent only when present; the other fields are put in even when null.
        if(!TextUtils.isEmpty(orderId)){
            params.put("orderId",orderId);
        }

        params.put("symptomDescribe", symptomDescribe);
        params.put("conditions", conditions);
        params.put("askContent", askContent);
        params.put("addTime", addTime);

        if (fileList != null && !fileList.isEmpty()) {
            int index = 0;
            // index advances only for files that exist, so the keys stay consecutive. With three
            // paths and the second one missing, the files go out as userfile0 and userfile1.
            for (String path : fileList) {
                File file = new File(path);
                if (file.exists()) {
                    params.put("userfile" + (index++), file);
                }
            }
        }
        // The reply comes back to this activity's onParseHttpResponse.
        sendLegacyRequestWithLoadingDialog("/api/consult/addConsult", params, this);
    }

    private void submitWithoutPhotos() {
        submitConsult(null);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        submitting = false;
        if (requestSucceeded) {
            ToastUtil.showToast("咨询提交成功", Toast.LENGTH_SHORT);
            // On failure the screen stays open with the text intact, ready for another try.
            setResult(RESULT_OK);
            finish();
        }
    }

    private Boolean checkAskContent() {
        askContent = contentEdit.getText().toString();
        // TextUtils.isEmpty rejects only empty text, so a question made of spaces passes.
        if (TextUtils.isEmpty(askContent)) {
            ToastUtil.showToast("请填写询问内容", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        String text = SpeechJsonParser.parseWords(results.getResultString());
        // Appends each recognized segment to the current text instead of replacing it; isLast is
        // not checked.
        StringBuffer sbuff = new StringBuffer(contentEdit.getText()).append(text);
        contentEdit.setText(sbuff.toString());
    }

    @Override
    public void onError(SpeechError speechError) {

    }
}
