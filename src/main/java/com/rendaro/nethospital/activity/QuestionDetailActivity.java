/*
 * Shows the follow-up question list for one interrogation and offers an ask button that opens the
 * apply-service screen. After the base setup, onCreate starts a help-words load. Its callback
 * stores the general interrogation and expert entries in fields, then requests the list, so the
 * list request always waits for that load. The parsed list replaces the adapter's contents. The
 * ask button's listener reads the same two fields, so until the callback has run a tap passes the
 * login check but opens nothing.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.ReversionAdapter2;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.IndexInterrogation;
import com.rendaro.nethospital.data.ResponseGetReversionList;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.data.SearchExpert;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题详情
 */
public class QuestionDetailActivity extends BaseActivity {
    /**
     * Set only by the help-words callback, and only when it gets a non-null service. Otherwise it
     * stays null and the no-doctor branch of the ask button opens nothing.
     */
    private IndexInterrogation indexInterrogation;
    /**
     * Set alongside indexInterrogation. The doctor branch of the ask button also needs its
     * getInterrogation() to be non-null before it opens anything.
     */
    private SearchExpert searchExpert;
    private String doctorId;
    private ReversionAdapter2 adapter;

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("问题详情");

        ListView listView = (ListView) findViewById(R.id.lv_question_details_lsit);
        // The adapter starts with no data. The list response later fills it through
        // replaceReversions.
        adapter = new ReversionAdapter2(this, null);
        // Taps on a row's head get no handler on this screen.
        adapter.setOnHeadClickListener((View.OnClickListener) null);

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because initViews looks up views in this
        // layout. Keep this order if the base class calls initViews during onCreate.
        setContentView(R.layout.activity_question_detail);
        super.onCreate(savedInstanceState);

        loadHelpWords();

        // Read once here and captured by the ask listener below. A null or "0" value sends the
        // user to the general interrogation service instead of a doctor.
        doctorId = getIntent().getStringExtra("doctorId");
        findViewById(R.id.btn_toask_doctor).setOnClickListener(createAskClickListener(doctorId));


    }


    private void loadHelpWords() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                if (dailPurchasingService != null) {
                    indexInterrogation = dailPurchasingService.getIndexInterrogation();
                    searchExpert = dailPurchasingService.getSearchExpert();
                }
                // Runs even when the service is null, so the list still loads without help words.
                // The "0" timestamp and false flag request the list without the loading indicator.
                loadReversionList("0", false);
            }
        });
    }

    /**
     * 获取反问列表
     */
    private void loadReversionList(String lastUpdateTime, final boolean showPro) {
        Map<String, Object> params = new HashMap<>();
        // The interrogation id is read from the intent on every call. It may be null if the extra
        // is absent.
        params.put("interrogationId", getIntent().getStringExtra("interrogationId"));
        params.put("lastUpdateTime", lastUpdateTime);

        // 开放: open
        params.put("type", "open");


        // showPro is handed both to the request and to the callback, so the loading indicator is
        // dismissed only when it was asked for.
        sendLegacyRequestWithLoading("/api/interrogation/getReversionList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String result) {
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                if (showPro)
                    dismissLoading();
                // A failed result leaves the current list unchanged, with no message shown here.
                if (response.result) {
                    ResponseGetReversionList data = (ResponseGetReversionList) new BaseRequest()
                            .parseElement(response.data, ResponseGetReversionList.class);
                    if (data != null) {
                        List<Reversion> reversionList = data.getList();
                        // Replaces the whole list rather than appending to it, so each response
                        // shows only what that response returned.
                        adapter.replaceReversions(reversionList);
                    }
                }
            }
        }, showPro);
    }


    /**
     * 去提问
     */
    private View.OnClickListener createAskClickListener(final String doctorId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.checkLogin(true)) {
                    // For example, doctorId "123" opens the expert's interrogation title with code
                    // 3009 and that id. A null or "0" doctorId opens the general interrogation
                    // title with code 3011 and no doctor id.
                    if (doctorId != null && !"0".equals(doctorId)) {
                        if (searchExpert != null && searchExpert.getInterrogation() != null)
                            ApplyServiceActivity.startFromActivity(QuestionDetailActivity.this, searchExpert.getInterrogation().getTitle(), 3009, doctorId, null);
                    } else {
                        if (indexInterrogation != null)
                            ApplyServiceActivity.startFromActivity(QuestionDetailActivity.this, indexInterrogation.getTitle(), 3011, null, null);

                    }
                }
            }
        };
    }

    private class ResponseData implements NoProguard {
        private ResponseDataDetail detail;
        private List<Reversion> list;

        public ResponseDataDetail getDetail() {
            return detail;
        }

        public void setDetail(ResponseDataDetail detail) {
            this.detail = detail;
        }

        public List<Reversion> getList() {
            return list;
        }

        public void setList(List<Reversion> list) {
            this.list = list;
        }
    }

    private class ResponseDataDetail implements NoProguard {
        private String zdDoctor;
        private String doctorId;
        private String userIcon;
        private String askTime;
        private String askContent;

        public String getZdDoctor() {
            return zdDoctor;
        }

        public void setZdDoctor(String zdDoctor) {
            this.zdDoctor = zdDoctor;
        }

        public boolean isZdDoctor() {
            return "2".equals(zdDoctor);
        }

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public String getAskTime() {
            return askTime;
        }

        public void setAskTime(String askTime) {
            this.askTime = askTime;
        }

        public String getAskContent() {
            return askContent;
        }

        public void setAskContent(String askContent) {
            this.askContent = askContent;
        }
    }
}
