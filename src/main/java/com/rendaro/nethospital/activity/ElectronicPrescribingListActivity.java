/*
 * Shows a paged, pull-to-refresh list of prescriptions for the selected patient card and opens a
 * prescription's page in a web view when it is tapped. requestPrescriptionList builds each request
 * from the page counter and clinicId. The response lands in onParseHttpResponse, which appends the
 * returned entries to emrs, redraws the adapter and switches between the list and the empty image.
 * Pulling down, and every onResume, starts over from page 1 with an empty list, while pulling up
 * asks for the next page. Choosing a card through the picker changes clinicId and the button
 * label; the list uses the new id on its next request.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.DoctorEmrAdapter2;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.DoctorEMR;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子处方清单列表
 *
 */
public class ElectronicPrescribingListActivity extends BaseActivity implements View.OnClickListener,
        ClinicCardPicker.ClinicCardSelectListener {

    private PullToRefreshListView listView;
    private ImageView noDataImage;

    private String clinicName;
    private String clinicId;
    /**
     * Shared with the adapter; entries accumulate across pages until a pull-down or onResume
     * clears them.
     */
    private List<DoctorEMR> emrs = new ArrayList<DoctorEMR>();

    private Button titleRightButton;

    private DoctorEmrAdapter2 emrAdapter;
    //默认第一次拉取，值为0
    private int page = 0;
    private ClinicCardPicker doctorSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_electronic_prescribing);
        super.onCreate(savedInstanceState);

        initData();
    }

    private void initData() {
        doctorSelector = new ClinicCardPicker(this);
        // Uses titleRightButton, so this must run after initViews has assigned it.
        titleRightButton.setText("选择就诊人");
    }

    @Override
    protected void initViews() {
        String title =getIntent().getStringExtra("title");
        setBackButtonVisible(true);
        setTitleText(title);

        titleRightButton = (Button) findViewById(R.id.btn_title_bar_right);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(this);

        noDataImage = (ImageView) findViewById(R.id.iv_listview_no_data);

        emrAdapter = new DoctorEmrAdapter2(MyApplication.getAppContext(), emrs);

        listView = (PullToRefreshListView) findViewById(R.id.lv_electronic_list);
        // BOTH enables pull-down to refresh and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestPrescriptionList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestPrescriptionList(false);
            }

        });

        ListView mListView = listView.getRefreshableView();
        registerForContextMenu(mListView);
        mListView.setAdapter(emrAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions here run one ahead of emrs indices, so position 1 maps to
                // emrs.get(0). Rows without a new prescription URL do nothing when tapped.
                DoctorEMR emr = emrs.get(position-1);
                if (!TextUtils.isEmpty(emr.getPrescriptionUrlNew())) {
                    CommonWebviewActivity.start(ElectronicPrescribingListActivity.this, emr.getPrescriptionUrlNew(), true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list restarts from page 1. After the card
        // picker closes, onActivityResult has already updated clinicId, so this reload uses the
        // new card.
        requestPrescriptionList(true);
    }

    @Override
    protected void onPause() {
        doctorSelector.dismissAll();
        super.onPause();
    }

    private void requestPrescriptionList(boolean isPulldown) {

        if (isPulldown) {
            // Resetting page to 0 makes the increment below send page 1. The list is cleared and
            // redrawn at once so old rows do not stay visible while the request runs.
            page = 0;
            emrs.clear();
            if (emrAdapter != null) {
                emrAdapter.setDoctorEmrs(emrs);
                emrAdapter.notifyDataSetChanged();
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The counter advances before the request is sent. With two pages loaded, a pull-up sends
        // 3, and a failed response steps it back to 2. Each page asks for 10 entries.
        params.put("page", String.valueOf(++page));
        params.put("pageSize", String.valueOf(10));
        params.put("id", clinicId);
        sendLegacyRequestWithLoadingDialog("/api/electronic_medical/getPrescriptionList", params, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        //刷新listview拉取状态
        listView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            JsonObject data = responseData.getAsJsonObject();
            if (data != null && data.has("list")) {
                List<DoctorEMR> list = new BaseRequest().parseElement(
                       data.get("list"),
                        new TypeToken<List<DoctorEMR>>() {
                        }.getType());
                // An empty or missing page adds nothing, and the counter is not stepped back in
                // that case. The empty image shows only when no entries are loaded at all; a
                // response without "list" leaves visibility unchanged.
                if (list != null && !list.isEmpty()) {
                    emrs.addAll(list);
                    emrAdapter.setDoctorEmrs(emrs);
                    emrAdapter.notifyDataSetChanged();
                }

                if (emrs.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    noDataImage.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.GONE);
                }
            }
        } else {
            page--;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
                // 就诊卡列表
                doctorSelector.startClinicCardActivity(this, 6);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with request code 150 goes to the picker's parser; other results are
        // ignored.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 150) {
                // 就诊人选择
                doctorSelector.parseSelectResult(requestCode, resultCode, data, this);
            }
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        clinicName = card.getName();
        clinicId = card.getId();
        // An empty name restores the default label; names longer than 6 characters are cut to
        // their first 6.
        if (TextUtils.isEmpty(clinicName)) {
            titleRightButton.setText("选择就诊人");
        } else {
            if (clinicName.length() > 6) {
                clinicName = clinicName.substring(0, 6);
            }
            titleRightButton.setText(clinicName);
        }
    }
}
