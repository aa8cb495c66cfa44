/*
 * Collects a reason for changing doctor, typed or dictated, plus a visit time when a video fee is
 * present, and posts it as a change request. start packs the ids into extras and initData reads
 * them and shows the time row only when videoSeeFee is non-empty. Tapping the row opens
 * SettingVisitDoctorActivity with request code 124, and its result fills visitTime, visitDate,
 * visitTimeLast, index and position. The title-bar button validates and submits, and
 * onParseHttpResponse reports the outcome and closes the screen.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.SettingVisitDoctorActivity;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.Map;

public class ChangeDoctorActivity extends BaseActivity implements View.OnClickListener, RecognizerDialogListener {

    private TextView timeText;
    private EditText causeEdit;
    private Button voiceButton;
    private Button rightButton;
    private RelativeLayout timeLayout;

    private String doctorId;
    private String bizType;
    private String bizId;
    private String videoSeeFee;
    /**
     * visitTime is shown in timeText and checked by validateInput, while visitDate and
     * visitTimeLast are joined into seeDoctorTime.
     */
    private String visitTime;
    private String visitDate;
    private String visitTimeLast;
    /**
     * index and position round-trip through the time picker: they are sent with each launch and
     * read back from its result, defaulting to 0.
     */
    private int index;
    private int position;
    /**
     * Stays 0 unless a "from" extra is given; the value 3013 switches the id key from doctorId to
     * teamId both in the request and in the picker intent.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. initData below uses timeLayout and rightButton,
        // which only initViews assigns, so those views must be bound by the time super.onCreate
        // returns.
        setContentView(R.layout.activity_change_doctor);
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // When the extra is absent, from keeps its default of 0.
        if (getIntent().hasExtra("from")) {
            from = getIntent().getIntExtra("from", 0);
        }
        doctorId = getIntent().getStringExtra("doctorId");
        bizType = getIntent().getStringExtra("bizType");
        bizId = getIntent().getStringExtra("bizId");
        videoSeeFee = getIntent().getStringExtra("videoSeeFee");
        MyApplication.addActivity(this);
        // The row is hidden for a null or empty fee, and validateInput uses the same test, so a
        // visit time is required only when the row is visible.
        if (TextUtils.isEmpty(videoSeeFee)) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }

    private boolean validateInput() {
        boolean result = false;
        // Only one message is shown per attempt: with a fee set and no time chosen, the time
        // prompt appears even if the reason is also empty.
        if (!TextUtils.isEmpty(videoSeeFee) && TextUtils.isEmpty(visitTime)) {
            ToastUtil.showToast("请选择预约就诊时间", 0);
        } else if (TextUtils.isEmpty(causeEdit.getText().toString())) {
            ToastUtil.showToast("请输入更换医生原因", 0);
        } else {
            result = true;
        }
        return result;
    }

    // 提交更换
    private void submitChange() {
        if (validateInput()) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("bizType", bizType);
            // The same doctorId value is sent, only under a different key.
            if (from == 3013) {// 来自团队时传 teamId
                paramsMap.put("teamId", doctorId);
            } else {
                paramsMap.put("doctorId", doctorId);
            }
            paramsMap.put("bizId", bizId);
            // The date is added only when both parts are set; for example, date "D" and time "T"
            // give seeDoctorTime "D T".
            if (!TextUtils.isEmpty(visitDate) && !TextUtils.isEmpty(visitTimeLast)) {
                paramsMap.put("seeDoctorTime", visitDate + " " + visitTimeLast);
            }
            paramsMap.put("applyReason", causeEdit.getText().toString());
            sendLegacyRequest("/api/diagnosis/applyChgDoc", paramsMap, this);
        }
    }

    @Override
    public void onParseHttpResponse(String s) {
        super.onParseHttpResponse(s);
        // requestSucceeded and errorMessage are read only after the superclass has handled s.
        if (requestSucceeded) {
            ToastUtil.showToast("更换医生成功！");
            setResult(RESULT_OK);
            MyApplication.finishActivities();
        } else if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtil.showToast(errorMessage);
        }
        // Runs on success and on failure alike, so a rejected submit also closes this screen.
        finish();

    }

    @Override
    protected void initViews() {
        setTitleText("申请更换");
        setBackButtonVisible(true);
        timeText = (TextView) findViewById(R.id.tv_change_doctor_time);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_change_doctor_time);
        timeLayout.setOnClickListener(this);
        causeEdit = (EditText) findViewById(R.id.et_change_doctor_cause);
        voiceButton = (Button) findViewById(R.id.btn_change_doctor_voice);
        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("提交");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_change_doctor_time:
                final Intent timeIntent = new Intent(this, SettingVisitDoctorActivity.class);
                if (from == 3013) {// 来自团队时传 teamId
                    timeIntent.putExtra("teamId", doctorId);
                } else {
                    timeIntent.putExtra("doctorId", doctorId);
                }
                timeIntent.putExtra("index", index);
                timeIntent.putExtra("position", position);
                // The current label is passed as a CharSequence extra, letting the picker start
                // from the time already chosen.
                timeIntent.putExtra("btnText", timeText.getText());
                timeIntent.putExtra("from", 3006);
                // Request code 124 is the only one onActivityResult handles.
                startActivityForResult(timeIntent, 124);
                break;
            case R.id.btn_change_doctor_voice:
                // A new helper is created on each tap, with this activity serving as both the
                // context and the dialog listener.
                new SpeechRecognizerHelper(this, this).requestPermissionAndStart();
                break;
            case R.id.btn_title_bar_right:
                submitChange();
                break;
        }
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        // Each recognised chunk is appended after the existing text instead of replacing it, so
        // dictation continues whatever was typed; isLast is not consulted.
        String text = SpeechJsonParser.parseWords(results.getResultString());
        String existWords = causeEdit.getText().toString();
        causeEdit.setText(String.format("%s%s", existWords, text));
    }

    @Override
    public void onError(SpeechError speechError) {
        // Only these two codes produce log output; every other error code is ignored.
        switch (speechError.getErrorCode()) {
            case 10118:
                System.out.println("user don't speak anything");
                break;
            case 10204:
                System.out.println("can't connect to internet");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier time values and label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 124:
                    visitTime = data.getStringExtra("time");
                    visitDate = data.getStringExtra("date");
                    visitTimeLast = data.getStringExtra("timelast");
                    index = data.getIntExtra("index", 0);
                    position = data.getIntExtra("position", 0);
                    timeText.setText(visitTime);
                    break;
            }
        }
    }

    // 跳转
    public static void start(Context context, int from, String doctorId, String bizType, String bizId, String videoSeeFee) {
        // from is always put here, so initData's hasExtra check passes for screens opened this
        // way.
        Intent intent = new Intent(context, ChangeDoctorActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("bizType", bizType);
        intent.putExtra("bizId", bizId);
        intent.putExtra("videoSeeFee", videoSeeFee);
        context.startActivity(intent);
    }

}
