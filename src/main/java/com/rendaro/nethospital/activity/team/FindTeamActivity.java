/*
 * Lists medical teams page by page from a search endpoint, filtered by area, section and a free
 * set of filter keys chosen in other screens. The user can open a team or start changing to it.
 * onCreate builds the list, loads the first page and fetches a notice text; pull-down reloads from
 * page one and pull-up appends the next page. Each picker screen returns through onActivityResult,
 * which updates the matching filter and label and then reloads from page one. The adapter reports
 * change taps through onChangeClick, which may show the notice before opening
 * ChangeDoctorActivity, and a successful change closes this screen with RESULT_OK.
 */
package com.rendaro.nethospital.activity.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.ChangeDoctorActivity;
import com.rendaro.nethospital.activity.FindDoctorFilterActivity;
import com.rendaro.nethospital.activity.finddoctor.AreaListActivity;
import com.rendaro.nethospital.activity.finddoctor.SectionListActivity;
import com.rendaro.nethospital.adapter.FindTeamAdapter;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.FindTeam;
import com.rendaro.nethospital.data.Hospital;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.Section;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindTeamActivity extends BaseActivity implements View.OnClickListener,
        FindTeamAdapter.OnChangeClickListener {
    /**
     * Default labels. areaLabel and sectionLabel are replaced by the picked names, and all three
     * are written to the header after each returned result.
     */
    private String areaLabel = "地区";
    private String sectionLabel = "科室";
    private String filterLabel = "筛选";

    /**
     * Number of pages already loaded; the next request asks for page pageIndex + 1.
     */
    private int pageIndex;

    private ImageView backButton;

    private TextView areaText;
    private TextView sectionText;
    private TextView filterText;

    private PullToRefreshListView teamListView;
    private List<FindTeam> teams;
    private TextView emptyView;
    private FindTeamAdapter adapter;

    private String areaId;
    private String sectionId;
    private String hospitalId;
    /**
     * Extras bundle returned by the filter screen. Each key is sent as a search parameter, and the
     * bundle is passed back to that screen when it is reopened.
     */
    private Bundle filters;
    /**
     * Caller code from the "from" extra. Only 3013 reads the business extras, and the code is
     * passed on to the adapter, the team details screen and the change screen.
     */
    private int fromSource;
    /**
     * Notice text shown before a change. It stays null until loadChangeNotice's callback fills it.
     */
    private String changeNoticeText;
    private String videoSeeFee;
    private String bizType;
    private String bizId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_findteam);
        super.onCreate(savedInstanceState);
        initList();
        loadChangeNotice();
    }

    private void initList() {
        // The empty view shows until a reply arrives with at least one team.
        teamListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        teams = new ArrayList<FindTeam>();
        // Read before the adapter is built, because the adapter receives it.
        fromSource = getIntent().getIntExtra("from", 0);
        if (fromSource == 3013) {
            bizType = getIntent().getStringExtra("bizType");
            bizId = getIntent().getStringExtra("bizId");
            videoSeeFee = getIntent().getStringExtra("videoSeeFee");
        }
        adapter = new FindTeamAdapter(this, teams, fromSource, this);
        ListView listView = teamListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
        // First page load. teams was just created, so the clear inside loadTeams has nothing to
        // drop.
        loadTeams(true);
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_bar_left);
        backButton.setOnClickListener(this);

        areaText = (TextView) findViewById(R.id.tv_finddoctor_area);
        sectionText = (TextView) findViewById(R.id.tv_finddoctor_section);
        filterText = (TextView) findViewById(R.id.tv_finddoctor_filter);

        setTitleText("找医生集团");

        findViewById(R.id.layout_finddoctor_hospital).setOnClickListener(this);
        findViewById(R.id.layout_finddoctor_section).setOnClickListener(this);
        findViewById(R.id.layout_finddoctor_filter).setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        teamListView = (PullToRefreshListView) findViewById(R.id.lv_finddoctor_list);
        // BOTH enables pull-down for a fresh reload and pull-up for the next page.
        teamListView.setMode(PullToRefreshBase.Mode.BOTH);
        teamListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(false);
            }

        });
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions count the pull-to-refresh list's header row, so the first team arrives
                // as position 1 and maps to teams index 0.
                FindTeam team = teams.get(position - 1);
                Intent intent = new Intent(FindTeamActivity.this, TeamDetailsActivity.class);
                intent.putExtra("teamId", team.getTeamId());
                intent.putExtra("from", fromSource);
                startActivity(intent);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            case R.id.layout_finddoctor_hospital:
                Intent intent = new Intent(this, AreaListActivity.class);
                // Tells the area picker it was opened from the team search. Its reply may be an
                // Area or a Hospital.
                intent.putExtra("fromteam", true);
                startActivityForResult(intent, 1001);
                break;
            case R.id.layout_finddoctor_section:
                startActivityForResult(new Intent(this, SectionListActivity.class), 1002);
                break;
            case R.id.layout_finddoctor_filter:
                Intent intent1 = new Intent(this, FindDoctorFilterActivity.class);
                // An empty bundle is sent on first use so the filter screen always receives a
                // filters extra.
                if (filters == null) {
                    filters = new Bundle();
                }
                intent1.putExtra("filters", filters);
                // Source code the filter screen receives for this search.
                intent1.putExtra("from", 1004);
                startActivityForResult(intent1, 1003);
                break;
        }
    }


    private void loadTeams(final boolean refresh) {
        // A refresh empties the list at once so old teams are not shown while loading.
        if (refresh) {
            pageIndex = 0;
            teams.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(areaId)) {
            params.put("area",
                    areaId);
        }
        if (!TextUtils.isEmpty(sectionId)) {
            params.put("sectionId",
                    sectionId);
        }
        if (!TextUtils.isEmpty(bizId)) {
            params.put("bizId", bizId);
        }
        if (!TextUtils.isEmpty(bizType)) {
            params.put("bizType", bizType);
        }
        if (filters != null) {
            for (String key : filters.keySet()) {
                String value = filters.getString(key);
                // Each entry of the filter bundle becomes a text parameter under its own key, next
                // to the area, section and business parameters.
                params.put(key + "", value + "");
            }
        }
        // Pages are 1-based on the server. After two loaded pages pageIndex is 2, so the next
        // pull-up sends page "3" with 10 per page.
        params.put("page",
                String.valueOf(pageIndex + 1));
        params.put("pageSize",
                String.valueOf(10));
        sendLegacyRequestWithLoadingDialog("/api/expert_team/searchExpertTeamList", params, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String resultLoadHttpCache) {
                // The spinner and refresh indicator are stopped for every reply; a failed reply
                // leaves the list as it was.
                FindTeamActivity.this.dismissLoading();
                FindTeamActivity.this.teamListView.onRefreshComplete();
                HttpRequestResponse res = new BaseRequest().parseResponse(resultLoadHttpCache);
                if (res != null && res.result && res.data != null) {
                    // The list is cleared again when a refresh reply arrives, so only this reply's
                    // teams remain for page one.
                    if (refresh) {
                        pageIndex = 0;
                        teams.clear();
                        adapter.notifyDataSetChanged();
                    }
                    JsonObject jobj = res.data.getAsJsonObject();
                    if (jobj == null) {
                        return;
                    }
                    if (jobj.has("list")) {
                        List<FindTeam> newList = new BaseRequest()
                                .parseElement(jobj.get("list"), new TypeToken<List<FindTeam>>() {
                                }.getType());
                        // pageIndex advances only when teams arrive, so pulling up after an empty
                        // page asks for the same page again.
                        if (newList != null && !newList.isEmpty()) {
                            pageIndex++;
                            teams.addAll(newList);
                            adapter.notifyDataSetChanged();
                        }
                        // Visibility is decided only when the reply has a "list" key.
                        if (teams.isEmpty()) {
                            teamListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            teamListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object obj;
        switch (requestCode) {
            // Area picker: an Area updates the label and the area id, while a Hospital only stores
            // its id and leaves the label.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    obj = data.getSerializableExtra("data");
                    if (obj instanceof Area) {
                        Area area = (Area) obj;
                        areaLabel = area.getName();
                        areaId = area.getId();
                    } else if (obj instanceof Hospital) {
                        // 使用选择器选择的是医院
                        Hospital hospital = (Hospital) data
                                .getSerializableExtra("data");
                        hospitalId = hospital.hospitalId;
                    }
                }
                break;
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    obj = data.getSerializableExtra("data");
                    if (obj instanceof Section) {
                        Section section = (Section) obj;
                        sectionLabel = section.getSectionName();
                        // Picking the all-departments entry restores the default label "科室"; its
                        // section id is still stored.
                        if ("全部科室".equals(sectionLabel)) {
                            sectionLabel = "科室";
                        }
                        sectionId = section.getSectionId();
                    }
                }
                break;
            // Result from ChangeDoctorActivity. A successful change passes RESULT_OK on to this
            // screen's caller and closes this screen.
            case 0x1:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    // The whole extras bundle of the reply becomes the filter set, replacing any
                    // earlier filters.
                    filters = data.getExtras();
                }
                break;
        }
        // Runs after every result, whatever the request code or outcome, so returning from any
        // picker reloads page one with the current filters.
        loadTeams(true);
        areaText.setText(areaLabel);
        sectionText.setText(sectionLabel);
        filterText.setText(filterLabel);
    }

    @Override
    public void onChangeClick(int position) {
        // Teams flagged to show the notice need the notice text. While that text is not loaded or
        // is empty, the tap does nothing.
        if (teams.get(position).isShowNotice()) {
            if (!TextUtils.isEmpty(changeNoticeText)) {
                showChangeConfirm(position);
            }
        } else {
            goToChangeDoctor(position);
        }
    }

    private void showChangeConfirm(final int position) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(changeNoticeText)
                .setPositiveButton("确认更换",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming continues with the team position captured when the
                                // dialog was built.
                                goToChangeDoctor(position);
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void goToChangeDoctor(int position) {
        Intent intent = new Intent(this, ChangeDoctorActivity.class);
        intent.putExtra("from", fromSource);
        // The team id is sent under "doctorId", with the business extras and fee passed on from
        // this screen's launch.
        intent.putExtra("doctorId", teams.get(position).getTeamId());
        intent.putExtra("bizType", bizType);
        intent.putExtra("bizId", bizId);
        intent.putExtra("videoSeeFee", videoSeeFee);
        // onActivityResult matches request code 0x1 to close this screen after a completed change.
        startActivityForResult(intent, 0x1);
    }

    /**
     * 加载更换医生提示语
     */
    private void loadChangeNotice() {
        // A null result leaves changeNoticeText unset, so notice-flagged teams stay unchangeable.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService ent) {
                if (ent != null) {
                    changeNoticeText = ent.getChangeExpertNoticeText();
                }
            }
        });
    }
}
