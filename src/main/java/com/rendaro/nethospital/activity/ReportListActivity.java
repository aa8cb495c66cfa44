/*
 * Shows a paged, pull-to-refresh list of reports and opens a report's URL in a web view when its
 * row is tapped. The integer "from" extra chooses one of three list endpoints and the row labels,
 * and it also decides whether the patient picker is offered. Each resume and each pull-down clears
 * the shared reports list and asks for page 1. Each pull-up asks for the next page, and
 * onParseHttpResponse appends the returned "list" items to that same list, which the adapter
 * displays. When the picker is offered, the chosen card's id is stored and sent as patientId with
 * every later request.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.Report;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportListActivity extends BaseActivity implements View.OnClickListener, ClinicCardPicker.ClinicCardSelectListener {

    private LinearLayout emptyView;
    private PullToRefreshListView listView;

    private ReportAdapter adapter;
    private List<Report> reports = new ArrayList<>();

    private int page = 0;

    private Button rightButton;
    private ClinicCardPicker patientSelector;
    private String patientId = "", patientName;

    private String apiUrl = "";
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_list);
        super.onCreate(savedInstanceState);
        // The picker is created here because onPause dismisses it without a null check, and
        // onClick uses it as well.
        initSelector();
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        // When the extra is missing, the default of 100 selects the first endpoint. The same value
        // later controls canSelectPatient and the labels the adapter shows.
        from = getIntent().getIntExtra("from", 100);
        setBackButtonVisible(true);
        setTitleText(title);

        // 100 and 101 map to their own endpoints, and any other value, including 102, uses the
        // medical examination list.
        if (from == 100) {
            apiUrl = "/api/puyangjianyan/getList";
        } else if (from == 101) {
            apiUrl = "/api/puyangjiancha/getList";
        } else {
            apiUrl = "/api/physical/getMedicalExaminationList";
        }

        // When from is 102, rightButton stays null, so every later use of it sits behind the same
        // canSelectPatient check.
        if (canSelectPatient()) {
            rightButton = (Button) findViewById(R.id.btn_title_bar_right);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("选择就诊人");
            rightButton.setOnClickListener(this);
        }

        emptyView = (LinearLayout) findViewById(R.id.LL_listview_no_data);
        adapter = new ReportAdapter(MyApplication.getAppContext(), reports);
        listView = (PullToRefreshListView) findViewById(R.id.lv_electronic_list);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        ListView realListView = listView.getRefreshableView();
        registerForContextMenu(realListView);
        realListView.setAdapter(adapter);
        realListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the refreshable ListView is the pull-to-refresh header row, so
                // list positions are shifted by one. For example, tapping the first report gives
                // position 1, which reads reports.get(0).
                Report report = reports.get(position - 1);

                // A report with an empty URL ignores the tap.
                if (!TextUtils.isEmpty(report.getUrl())) {
                    CommonWebviewActivity.start(ReportListActivity.this, report.getUrl());
                }

            }
        });
    }

    private void initSelector() {
        patientSelector = new ClinicCardPicker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a patient picked in the card screen is already
        // in patientId when this reload asks for page 1 again.
        loadData(true);
    }

    @Override
    protected void onPause() {
        // Any picker dialogs are closed before the window pauses.
        patientSelector.dismissAll();
        super.onPause();
    }

    /**
     * A refresh resets the page counter and empties the list before the request goes out. A
     * load-more keeps both, so the request asks for the page after the last one that loaded
     * successfully.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            page = 0; // 从第一页重新加载
            reports.clear();
            if (adapter != null) {
                adapter.setReports(reports);
                adapter.notifyDataSetChanged();
            }
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // page counts the pages already loaded, while the server's pages start at 1. For example,
        // page 0 sends "1", and after two successful loads page 2 sends "3".
        params.put("page", String.valueOf(page + 1));
        params.put("pageSize", String.valueOf(10));
        // patientId is an empty string until a clinic card has been selected.
        params.put("patientId", patientId);

        sendLegacyRequestWithLoadingDialog(apiUrl, params, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        // The refresh indicator is stopped on every response, successful or not.
        listView.onRefreshComplete();
        if (requestSucceeded) {
            // The counter advances on any successful response, even one with no "list" or an empty
            // list. The next pull-up then asks for the page after that one.
            page++;
            if (responseData != null) {
                JsonObject data = responseData.getAsJsonObject();
                if (data != null && data.has("list")) {
                    List<Report> items = (List<Report>) new BaseRequest().parseElement(data.get("list"), new TypeToken<List<Report>>() {
                    }.getType());
                    // An empty or missing batch leaves the shown rows unchanged.
                    if (items != null && !items.isEmpty()) {
                        reports.addAll(items);
                        adapter.setReports(reports);
                        adapter.notifyDataSetChanged();
                    }

                    // The empty view is switched only when the response carried a "list" field.
                    // Otherwise the previous visibility stays.
                    if (reports.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
                patientSelector.startClinicCardActivity(this, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 150 with RESULT_OK is handled. The picker parses the returned card and
        // calls back onClinicCardSelected.
        if (requestCode == 150 && resultCode == RESULT_OK) {
            if (canSelectPatient()) {
                patientSelector.parseSelectResult(requestCode, resultCode, data, this);
            }
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        // The id is stored whatever the name is. The label is cut to its first 6 characters, so an
        // 8-character name shows only characters 1 to 6, and an empty name restores the default
        // label.
        if (canSelectPatient()) {
            patientName = card.getName();
            patientId = card.getId();
            if (TextUtils.isEmpty(patientName)) {
                rightButton.setText("选择就诊人");
            } else {
                if (patientName.length() > 6) {
                    patientName = patientName.substring(0, 6);
                }
                rightButton.setText(patientName);
            }
        }
    }

    private boolean canSelectPatient() {
        // 102 is the only value that hides patient selection.
        if (from == 102) {
            return false;
        }
        return true;
    }

    /**
     * The activity passes its own reports list to the constructor and to setReports, so the
     * adapter reads the same list instance the activity clears and appends to.
     */
    public class ReportAdapter extends BaseAdapter {

        class ReportViewHolder {
            RelativeLayout layout;
            TextView reportName;
            TextView patientNameText;
            TextView hospitalName;
            TextView timeText;
        }

        private Context context;
        private List<Report> reports;

        public ReportAdapter(Context context, List<Report> reports) {
            this.context = context;
            this.reports = reports;
        }

        public void setReports(List<Report> reports) {
            this.reports = reports;
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled. A new row caches its text views in a holder stored as the view's
            // tag, and a reused row reads them back from that tag.
            ReportViewHolder holder = null;
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_report);
                holder.reportName = (TextView) convertView.findViewById(R.id.tv_report_name);
                holder.patientNameText = (TextView) convertView.findViewById(R.id.tv_patient_name);
                holder.hospitalName = (TextView) convertView.findViewById(R.id.tv_hospital);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            Report report = reports.get(position);
            // When from is 102, rows show examination type, person, place and date with labels.
            // Otherwise they show exam name, patient, hospital and exam time.
            if (102 == from) {
                holder.reportName.setText("体检类型: " + report.getClassName());
                holder.patientNameText.setText("体检人: " + report.getName());
                holder.hospitalName.setText("体检地点: " + report.getHospitalName());
                holder.timeText.setText("体检时间: " + report.getPhysicalDate());
            } else {
                holder.reportName.setText(report.getExamName());
                holder.patientNameText.setText("就诊人: " + report.getPatientName());
                holder.hospitalName.setText(report.getHospitalName());
                holder.timeText.setText("检查时间: " + report.getExamTime());
            }
            return convertView;
        }
    }

}
