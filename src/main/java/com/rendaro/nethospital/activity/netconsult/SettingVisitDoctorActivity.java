/*
 * Lets the user pick a visit time slot from a doctor's or team's schedule, one day at a time, and
 * then either returns the chosen slot to the caller or submits it as a change to an existing
 * pre-registration. onCreate reads the launch extras, then requestSchedule fetches the schedule
 * and onParseHttpResponse stores the days in scheduleList and shows the day at dateIndex. The
 * arrow clicks move dateIndex and swap the grid to that day's slots, and a grid tap marks a slot
 * and opens a confirm dialog. When from is 3006 the confirmation returns the slot through
 * setResult; for any other source it posts the new time to the server and closes.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.TimePartAdapter;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.TimeDetail;
import com.rendaro.nethospital.data.TimePart;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingVisitDoctorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first tap and reused afterwards. Which builder creates it depends on
     * fromSource, and its listeners read selectedTimePart and position when clicked, so a reused
     * dialog still acts on the latest tap.
     */
    private AlertDialog confirmDialog;
    private TextView emptyView;
    /**
     * Caller code from the "from" extra. 3006 selects the booking flow that hands the slot back to
     * the caller; any other value selects the change-time flow.
     */
    private int fromSource;
    private String doctorId;
    private String teamId;
    private ImageView rightArrowView;
    private ImageView leftArrowView;
    private TextView topTimeView;
    private GridView gridView;

    /**
     * Every day returned by the schedule request, in server order; dateIndex points into it.
     */
    private List<TimeDetail> scheduleList;
    /**
     * Slots currently shown in the grid. It starts as the adapter's own list, filled by addAll.
     * After an arrow click it is reassigned to that day's own list and handed to the adapter
     * through replaceData.
     */
    private List<TimePart> timeParts;
    private TimePartAdapter adapter;
    private TimePart selectedTimePart;
    /**
     * Index of the shown day. It may come in through the "index" extra, so reopening a booking
     * starts on the day chosen before.
     */
    private int dateIndex = 0;
    private String dateWeekText;
    private String preRegisterId;
    /**
     * Date and slot time joined by one space, e.g. date D and slot T give "D T". submitChangedTime
     * sends it as the new time.
     */
    private String selectedTime;
    private String btnText;
    /**
     * Slot index within the day. It starts from the "position" extra so a previous booking can be
     * pre-marked, and showBookTimeDialog overwrites it with the tapped slot.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. gridView, which initList uses, is only assigned
        // in initViews, so those lookups must already have happened when initList runs.
        setContentView(R.layout.activity_setting_visit_doctor);
        super.onCreate(savedInstanceState);
        fromSource = getIntent().getIntExtra("from", 0);
        doctorId = getIntent().getStringExtra("doctorId");
        teamId = getIntent().getStringExtra("teamId");
        if (fromSource == 3006) {
            btnText = getIntent().getStringExtra("btnText");
        }
        dateIndex = getIntent().getIntExtra("index", 0);
        position = getIntent().getIntExtra("position", 0);
        // nullToEmpty turns a missing id into a non-null value, which submitChangedTime sends as
        // "id".
        preRegisterId = AppUtils.nullToEmpty(getIntent().getStringExtra("id"));
        initList();
    }

    private void initList() {
        scheduleList = new ArrayList<TimeDetail>();
        timeParts = new ArrayList<TimePart>();
        // The adapter keeps this list, so slots added to timeParts after the response appear
        // without building a new adapter.
        adapter = new TimePartAdapter(this, timeParts);
        gridView.setAdapter(adapter);
        // 请求时间段数据
        requestSchedule();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("设置预约就诊时间");
        //设置右边箭头
        rightArrowView = (ImageView) findViewById(R.id.iv_top_right);
        //设置左边箭头
        leftArrowView = (ImageView) findViewById(R.id.iv_top_left);
        //无数据时显示
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        //设置上部日期显示
        topTimeView = (TextView) findViewById(R.id.tv_top_time);
        // 加载grid
        gridView = (GridView) findViewById(R.id.lv_time_list_list);

        rightArrowView.setOnClickListener(this);
        leftArrowView.setOnClickListener(this);
        //设置各个grid的点击监视
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedTimePart = timeParts.get(position);
                // Uses the day at dateIndex, which is the day whose slots the grid currently
                // shows.
                selectedTime = scheduleList.get(dateIndex).getDate() + " " + selectedTimePart.getTime();
                // Parts passing the status check lose their selection mark, so the tapped part is
                // the one left marked. Cancelling the dialog undoes that mark.
                for (TimePart part : timeParts) {
                    if (part.getStatus() != "0") {
                        part.setIsSelecter(false);
                    }
                }
                selectedTimePart.setIsSelecter(true);
                adapter.notifyDataSetChanged();
                if (fromSource == 3006) {
                    showBookTimeDialog(position);
                } else {
                    showChangeTimeDialog();
                }
            }
        });
    }

    //发送请求
    private void requestSchedule() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only non-empty ids are sent, so a caller may give a doctorId, a teamId or both.
        if (!TextUtils.isEmpty(doctorId)) {
            params.put("doctorId", doctorId);
        }
        if (!TextUtils.isEmpty(teamId)) {
            params.put("teamId", teamId);
        }
        // The activity itself is the listener, so the reply arrives in onParseHttpResponse below.
        sendLegacyRequestWithLoadingDialog("/api/video_interrogation/getDocSchedual", params, SettingVisitDoctorActivity.this);
    }

    @Override
    public void onParseHttpResponse(String result) {

        dismissLoading();
        HttpRequestResponse res = new BaseRequest().parseResponse(result);
        // A missing or failed reply closes the screen, since there is no schedule to choose from.
        if (res == null) {
            finish();
        } else if (!res.result) {
            finish();
        } else if (res.data != null) {
            JsonObject jobj = res.data.getAsJsonObject();
            // A reply without a "list" key keeps the screen open with the grid still empty.
            if (jobj == null || !jobj.has("list")) {
                return;
            }
            scheduleList = new BaseRequest().parseElement(jobj.get("list"),
                    new TypeToken<List<TimeDetail>>() {
                    }.getType());
            if (scheduleList != null && !scheduleList.isEmpty()) {
                // Copies the slot references of the day at dateIndex into the adapter's list.
                // dateIndex comes from the "index" extra, so it must be a valid index into the
                // returned days.
                timeParts.addAll(scheduleList.get(dateIndex).getTimeparts());
                adapter.notifyDataSetChanged();
                // Date and week are joined by two spaces, e.g. date D and week W show "D  W".
                dateWeekText = scheduleList.get(dateIndex).getDate() + "  " + scheduleList.get(dateIndex).getWeek();
                topTimeView.setText(dateWeekText);
            }
            updateEmptyView();
            // In the booking flow with a button text passed in, the slot at the "position" extra
            // is marked again. It is the same object the copied list holds, so the grid shows the
            // mark.
            if (!TextUtils.isEmpty(btnText) && fromSource == 3006
                    && scheduleList != null && !scheduleList.isEmpty()) {
                scheduleList.get(dateIndex).getTimeparts().get(position).setIsSelecter(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                // A left arrow on the first day keeps dateIndex at 0 and only redraws that day.
                if (scheduleList != null && !scheduleList.isEmpty()) {
                    if (dateIndex > 0) {
                        dateIndex--;
                    }
                    //上部日期显示
                    dateWeekText = scheduleList.get(dateIndex).getDate() + "  "
                            + scheduleList.get(dateIndex).getWeek();
                    topTimeView.setText(dateWeekText);
                    //gridview显示
                    timeParts = scheduleList.get(dateIndex).getTimeparts();
                    adapter.replaceData(timeParts);
                    updateEmptyView();
                }
                break;
            case R.id.iv_top_right:
                // The right arrow stops at the last day: with 7 days, index 6 fails 6 < 6 and
                // nothing changes.
                if (scheduleList != null && dateIndex < scheduleList.size() - 1) {
                    dateIndex++;
                    //上部日期显示
                    dateWeekText = scheduleList.get(dateIndex).getDate() + "  "
                            + scheduleList.get(dateIndex).getWeek();
                    topTimeView.setText(dateWeekText);
                    //gridview显示
                    timeParts = scheduleList.get(dateIndex).getTimeparts();
                    adapter.replaceData(timeParts);
                    updateEmptyView();
                }
                break;
        }
    }

    private void updateEmptyView() {
        // Called after every change of shown slots, so the no-data text replaces the grid when a
        // day has no slots.
        if (timeParts.isEmpty()) {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showChangeTimeDialog() {
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this)
                    .setTitle("确认变更预约看诊时间?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 提交变更申请
                            submitChangedTime();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling clears only the tapped slot's mark and keeps the dialog
                            // object for the next tap.
                            selectedTimePart.setIsSelecter(false);
                            adapter.notifyDataSetChanged();
                            confirmDialog.dismiss();
                        }
                    }).create();
        }
        confirmDialog.show();
    }

    private void showBookTimeDialog(final int position) {
        // Stored in the field because the dialog listener is created once and reads the field, not
        // this parameter, when confirmed.
        this.position = position;
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this)
                    .setTitle("是否确定预约时间?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // "time" joins date, week and slot time with no separator, e.g. D, W
                            // and T give "DWT". "date" and "timelast" carry the parts separately,
                            // and "index" with "position" let the caller reopen this screen on the
                            // same day and slot.
                            intent.putExtra("time", scheduleList.get(dateIndex).getDate() + scheduleList.get(dateIndex).getWeek() + selectedTimePart.getTime());
                            intent.putExtra("date", scheduleList.get(dateIndex).getDate());
                            intent.putExtra("timelast", selectedTimePart.getTime());
                            intent.putExtra("index", dateIndex);
                            intent.putExtra("position", SettingVisitDoctorActivity.this.position);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedTimePart.setIsSelecter(false);
                            adapter.notifyDataSetChanged();
                            confirmDialog.dismiss();
                        }
                    }).create();
        }
        confirmDialog.show();
    }

    private void submitChangedTime() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the pre-registration id from the launch extra and the "date time" text from the
        // last tap.
        params.put("id", preRegisterId);
        params.put("applysSeeDoctorTime", selectedTime);
        sendLegacyRequestWithLoadingDialog("/api/video_interrogation/changPreRegisterTime", params, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String result) {
                SettingVisitDoctorActivity.this.dismissLoading();
                HttpRequestResponse res = new BaseRequest().parseResponse(result);
                if (res != null && res.result) {
                    ToastUtil.showToast("申请成功");
                } else {
                    ToastUtil.showToast("申请失败");
                }
                // The screen closes after either outcome, once the toast is shown.
                SettingVisitDoctorActivity.this.finish();
            }
        });

    }

}
