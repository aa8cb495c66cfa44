/*
 * Searches doctors by keyword and shows them in a paged pull-to-refresh grid; tapping a doctor
 * opens DoctorDetailActivity with that doctor's id. The keyword comes from SearchActivity.
 * onCreate either searches at once with a keyword passed in the intent (when "from" is 101) or
 * opens the search screen, whose result comes back through onActivityResult into keywordInput and
 * then searchDoctors. searchDoctors posts to /api/doctor/getDoctorList with its own response
 * listener, which appends each page to doctors. When "from" is 3008, initAdapter reads the
 * business extras, passes them to the adapter, and searchDoctors adds them to every request.
 */
package com.rendaro.nethospital.activity.finddoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.SearchActivity;
import com.rendaro.nethospital.adapter.FindDoctorChangeAdapter;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDoctorActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshGridView doctorListView;
    private FindDoctorChangeAdapter doctorAdapter;
    private List<FindDoctor> doctors;
    /**
     * This is the next page to request; a refresh resets it to 1, and it rises only when a page
     * returns rows.
     */
    private int page;
    private TextView emptyView;
    private TextView keywordInput;
    private ImageButton clearButton;
    private String bizType;
    private String bizId;
    private String graphicConsultationFee;
    private String videoSeeFee;
    /**
     * Set from the "from" extra in initAdapter; searchDoctors reuses it to decide whether to send
     * bizType and bizId.
     */
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchdoctor);
        super.onCreate(savedInstanceState);
        // initAdapter uses doctorListView, which is only assigned in initViews. So this call must
        // run after initViews.
        initAdapter();
        if (101 == getIntent().getIntExtra("from", 0)) {
            String keyword = getIntent().getStringExtra("keyword");// 如何启动页面带关键字,则直接搜索,否则打开搜索页面
            keywordInput.setText(keyword);
            searchDoctors(true);
        } else {
            // With no keyword to search for, the user is sent straight to the search screen.
            openSearch("");
        }
    }

    private void initAdapter() {
        fromSource = getIntent().getIntExtra("from", 0);
        // For source 3008, the activity is also registered with MyApplication, and the business
        // extras are kept for the adapter and for requests.
        if (fromSource == 3008) {
            MyApplication.addActivity(this);
            bizType = getIntent().getStringExtra("bizType");
            bizId = getIntent().getStringExtra("bizId");
            graphicConsultationFee = getIntent().getStringExtra("graphicConsultationFee");
            videoSeeFee = getIntent().getStringExtra("videoSeeFee");
        }
        doctors = new ArrayList<FindDoctor>();
        if (fromSource == 3008) {
            // This constructor also receives the source, bizType, bizId and videoSeeFee; any other
            // source gets the plain two-argument adapter.
            doctorAdapter = new FindDoctorChangeAdapter(this, doctors, fromSource, bizType, bizId, videoSeeFee);
        } else {
            doctorAdapter = new FindDoctorChangeAdapter(this, doctors);
        }

        doctorListView.setAdapter(doctorAdapter);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        Button searchButton = (Button) findViewById(R.id.btn_title_bar_right);
        searchButton.setOnClickListener(this);
        searchButton.setText("搜索");
        searchButton.setVisibility(View.VISIBLE);

        clearButton = (ImageButton) findViewById(R.id.ibtn_activity_finddoctor_search_clear);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this);
        keywordInput = (TextView) findViewById(R.id.et_activity_finddoctor_search);
        keywordInput.setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        doctorListView = (PullToRefreshGridView) findViewById(R.id.lv_activity_finddoctor_search_result);
        doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
        doctorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                searchDoctors(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                searchDoctors(false);
            }
        });
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes doctors directly, which is the same list the adapter was
                // built on.
                final FindDoctor doctor = doctors.get(position);
                Intent intent = new Intent(SearchDoctorActivity.this, DoctorDetailActivity.class);
                intent.putExtra("doctorId", doctor.getDoctorId());
                startActivity(intent);
            }
        });
    }

    private void searchDoctors(boolean refreshing) {
        // The keyboard is hidden first so it does not cover the results, whether or not a request
        // follows.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        final String keyword = keywordInput.getText().toString().trim();
        // An empty or blank keyword sends nothing and only stops a pull indicator that may be
        // running.
        if (TextUtils.isEmpty(keyword)) {
            doctorListView.onRefreshComplete();
        } else {
            // Clearing before the request makes the grid empty at once while the new search loads.
            if (refreshing) {
                page = 1;
                doctors.clear();
                doctorAdapter.notifyDataSetChanged();
            }

            Map<String, Object> paras = new HashMap<String, Object>();
            paras.put("key", keyword);
            paras.put("page", String.valueOf(page));
            paras.put("pageSize", String.valueOf(20));
            // The business fields are sent only for source 3008, which matches what initAdapter
            // stored.
            if (fromSource == 3008) {
                paras.put("bizType", bizType);
                paras.put("bizId", bizId);
            }
            // This listener parses the response itself instead of calling
            // super.onParseHttpResponse. It still writes the shared requestSucceeded and responseData
            // fields.
            sendLegacyRequestWithLoadingDialog("/api/doctor/getDoctorList", paras, new HttpParseListener() {

                @Override
                public void onParseHttpResponse(String responseBody) {
                    // 解析response
                    dismissLoading();
                    HttpRequestResponse httpRequestResponse = new BaseRequest().parseResponse(responseBody);

                    requestSucceeded = httpRequestResponse.result;

                    if (requestSucceeded) {
                        // 获取data
                        responseData = httpRequestResponse.data;
                        // A JSON null body is turned into Java null, so the next check treats it
                        // as no data.
                        if (responseData.isJsonNull()) {
                            responseData = null;
                        }
                    }
                    // Stopped here, before parsing, so the pull indicator also ends when the
                    // request fails.
                    doctorListView.onRefreshComplete();
                    if (requestSucceeded && responseData != null) {

                        JsonObject data = responseData.getAsJsonObject();
                        if (data != null && data.has("list")) {
                            List<FindDoctor> list = (List<FindDoctor>) new BaseRequest().parseElement(data.get("list"),
                                    new TypeToken<List<FindDoctor>>() {}.getType());

                            // Clearing again on arrival makes a refresh's results replace whatever
                            // the list holds at that moment. Resetting page to 1 means a refresh
                            // that returns rows always leaves page at 2. Example: a refresh
                            // returning 20 doctors sets page to 1, then to 2, and shows those 20.
                            if (refreshing) {
                                page = 1;
                                doctors.clear();
                            }

                            if (list != null && !list.isEmpty()) {
                                page = page + 1;
                                doctors.addAll(list);
                                doctorAdapter.notifyDataSetChanged();
                            }
                            // Visibility depends on the accumulated list, so a later empty page
                            // keeps earlier doctors shown; the toast and empty view appear only
                            // when nothing has been found at all.
                            if (doctors.isEmpty()) {
                                ToastUtil.showToast("没有搜索结果", 0);
                                doctorListView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                doctorListView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            // Tapping the keyword field opens the search screen filled with the current text; the
            // clear button opens it empty.
            case R.id.et_activity_finddoctor_search:
                openSearch(keywordInput.getText().toString());
                break;
            case R.id.ibtn_activity_finddoctor_search_clear:
                openSearch("");
                break;
            case R.id.btn_title_bar_right:
                searchDoctors(true);
                break;
            default:
                break;
        }
    }

    private void openSearch(String keyword) {
        // Passes 101 and 100 together with the field's hint text; 100 is the value
        // onActivityResult checks for.
        SearchActivity.start(this, keyword, 101, 100, keywordInput.getHint().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                keywordInput.setText(data.getStringExtra("keyword"));
                searchDoctors(true);
            } else {
                // Backing out of the search screen with no keyword leaves nothing to show, so this
                // activity closes as well; with a keyword, the earlier results stay.
                if (resultCode == RESULT_CANCELED) {
                    if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
                        finish();
                    }
                }
            }
        }
    }
}
