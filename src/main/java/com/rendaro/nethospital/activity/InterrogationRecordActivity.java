package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.Nums;
import com.rendaro.nethospital.data.UserCenter;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.HttpParseListener;

/**
 * 问诊记录页面
 */
public class InterrogationRecordActivity extends BaseActivity implements View.OnClickListener, HttpParseListener {

    private TextView interrogationRecordText;
    private TextView videoInterrogationRecordText;
    private TextView expertImgtextRecordText;
    private TextView expertVideoRecordText;
    private TextView emrRecordText;
    private TextView electronicPrescribingText;

    private TextView videoInterrogationCount;
    private TextView interrogationCount;
    private TextView expertImgtextCount;
    private TextView expertVideoCount;

    private UserCenter userCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_interrogation_record);
        super.onCreate(savedInstanceState);
        loadUserCenter();
    }

    @Override
    protected void initViews() {
        showLoading();
        findViewById(R.id.layout_interrogationRecord).setOnClickListener(this);
        findViewById(R.id.layout_videoInterrogationRecord).setOnClickListener(this);
        findViewById(R.id.layout_interrogation_record_emr).setOnClickListener(this);
        findViewById(R.id.layout_Electronic_prescribing).setOnClickListener(this);
        findViewById(R.id.layout_expert_imgtext_record).setOnClickListener(this);
        findViewById(R.id.layout_expert_video_record).setOnClickListener(this);

        interrogationRecordText = (TextView) findViewById(R.id.tv_interrogationRecord);
        videoInterrogationRecordText = (TextView) findViewById(R.id.tv_videoInterrogationRecord);
        expertImgtextRecordText = (TextView) findViewById(R.id.tv_expert_imgtext_record);
        expertVideoRecordText = (TextView) findViewById(R.id.tv_expert_video_record);
        emrRecordText = (TextView) findViewById(R.id.tv_interrogation_record_emr);
        electronicPrescribingText = (TextView) findViewById(R.id.tv_Electronic_prescribing);

        videoInterrogationCount = (TextView) findViewById(R.id.tv_interrogation_record_videointerrogation_count);
        interrogationCount = (TextView) findViewById(R.id.tv_interrogation_record_interrogation_count);
        expertImgtextCount = (TextView) findViewById(R.id.tv_expert_imgtext_record_count);
        expertVideoCount = (TextView) findViewById(R.id.tv_expert_video_record_count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_interrogationRecord:
                Intent intent = new Intent(this, InterrogationListActivity.class);
                intent.putExtra("type", "1");
                if (null != userCenter) {
                    intent.putExtra("title",
                            userCenter.getInterrogationRecord().getTitle());
                }

                startActivity(intent);
                break;
            case R.id.layout_videoInterrogationRecord:
                Intent videoInterrogationIntent = new Intent(this,
                        VideoInterrogationListActivity.class);
                videoInterrogationIntent.putExtra("type", "1");
                if (null != userCenter) {
                    videoInterrogationIntent.putExtra("title", userCenter
                            .getVideoInterrogationRecord().getTitle());
                }

                startActivity(videoInterrogationIntent);
                break;
            case R.id.layout_expert_imgtext_record:
                Intent expertImgtextIntent = new Intent(this,
                        InterrogationListActivity.class);
                expertImgtextIntent.putExtra("type", "2");

                if (null != userCenter) {
                    expertImgtextIntent.putExtra("title", userCenter
                            .getInterrogationRecord().getTitle());
                }

                startActivity(expertImgtextIntent);
                break;
            case R.id.layout_expert_video_record:
                Intent expertVideoIntent = new Intent(this,
                        VideoInterrogationListActivity.class);
                expertVideoIntent.putExtra("type", "2");
                if (null != userCenter) {
                    expertVideoIntent.putExtra("title", userCenter
                            .getVideoInterrogationRecord().getTitle());
                }

                startActivity(expertVideoIntent);
                break;
            case R.id.layout_interrogation_record_emr:
                Intent emrIntent = new Intent(this, EMRListActivity.class);
                if (null != userCenter) {
                    emrIntent.putExtra("title", userCenter.getEMRRecord()
                            .getTitle());
                }

                startActivity(emrIntent);
                break;
            case R.id.layout_Electronic_prescribing:
                Intent electronicPrescribingIntent = new Intent(this,
                        ElectronicPrescribingListActivity.class);
                if (null != userCenter) {
                    electronicPrescribingIntent.putExtra("title", userCenter
                            .getElectronicPrescriptionRecord().getTitle());
                }

                startActivity(electronicPrescribingIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNum();
    }

    /**
     * 获取图文视频的未读数
     */
    private void loadNum() {
        sendLegacyRequestWithLoading("/api/index_app/getNum", null, this, false);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        if (requestSucceeded) {
            if (responseData != null) {
                Gson gson = new Gson();
                Nums nums = gson.fromJson(responseData, Nums.class);
                if (nums != null) {
                    setCountText(videoInterrogationCount,
                            nums.getTriageVideoNum());
                    setCountText(interrogationCount,
                            nums.getTriageInterrogationNum());
                    setCountText(expertImgtextCount,
                            nums.getDoctorInterrogationNum());
                    setCountText(expertVideoCount,
                            nums.getDoctorVideoNum());

                }
            }
        }
    }

    private void setCountText(TextView countView, String countText) {
        int count = CommonUtils.parseInt(countText);
        if (countView != null) {
            if (count > 9) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            } else if (count > 0) {
                countView.setText(String.format(" %d ", count));
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setText(null);
                countView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 读取userCenter
     */
    private void loadUserCenter() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {
                if (null != service) {
                    userCenter = service.getUserCenter();
                    if (null != userCenter) {
                        setTextIfNotEmpty(interrogationRecordText, userCenter
                                .getInterviewRecord().getInterrogationRecord());
                        setTextIfNotEmpty(
                                videoInterrogationRecordText,
                                userCenter.getInterviewRecord()
                                        .getVideoInterrogationRecord());
                        setTextIfNotEmpty(expertImgtextRecordText,
                                userCenter.getInterviewRecord()
                                        .getExportInterrogationRecord());
                        setTextIfNotEmpty(
                                expertVideoRecordText,
                                userCenter
                                        .getInterviewRecord()
                                        .getExportVideoInterrogationRecord());
                        setTextIfNotEmpty(emrRecordText, userCenter
                                .getInterviewRecord().getEMRRecord());
                        setTextIfNotEmpty(
                                electronicPrescribingText,
                                userCenter.getInterviewRecord()
                                        .getElectronicPrescriptionRecord());

                        String title = userCenter.getInterviewRecord()
                                .getTitle();
                        setTitle(title);
                    }
                }
            }
        });
    }

    private void setTextIfNotEmpty(TextView strView, String text) {
        if (!TextUtils.isEmpty(text) && null != strView) {
            strView.setText(text);
        }
    }

}
