/*
 * Shows a paged, pull-to-refresh list of doctor teams for the productId and serverId given in the
 * intent. Pulling down reloads from the first page, and pulling up fetches the next one. Each
 * response is parsed from its "list" field, appended to teams and shown through FindTeamAdapter,
 * with an image shown instead when nothing loaded. Tapping a row opens TeamDetailsActivity for
 * that team.
 */
package com.rendaro.nethospital.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.FindTeamAdapter;
import com.rendaro.nethospital.data.FindTeam;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamListActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private ImageView emptyView;
    private List<FindTeam> teams;
    private FindTeamAdapter teamAdapter;
    /**
     * Counts the pages loaded so far; it grows only when a page returns items, so an empty page is
     * asked for again on the next pull-up.
     */
    private int pageIndex;
    private String productId, serverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_team_list);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        serverId = intent.getStringExtra("serverId");
        setupList();
    }

    private void setupList() {
        // Both the list and the empty image stay hidden until the first response decides which one
        // to show.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        teams = new ArrayList<>();
        teamAdapter = new FindTeamAdapter(this, teams, 0);
        final ListView refreshableView = listView.getRefreshableView();
        registerForContextMenu(refreshableView);
        refreshableView.setAdapter(teamAdapter);
        loadTeams(true);

    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("医生集团列表");
        emptyView = (ImageView) findViewById(R.id.iv_listview_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.lv_doctor_team_list);
        // BOTH mode enables pull-down refresh and pull-up loading, routed to the two callbacks
        // below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's positions are one ahead of teams, so position 1 maps to teams.get(0).
                FindTeam fd = teams.get(position - 1);
                Intent intent = new Intent(TeamListActivity.this, TeamDetailsActivity.class);
                intent.putExtra("teamId", fd.getTeamId());
                startActivity(intent);
            }
        });
    }

    /**
     * With refresh true, resets paging and clears the list before sending; with refresh false,
     * keeps what is loaded and asks for the next page.
     */
    private void loadTeams(final boolean refresh) {
        if (refresh) {
            pageIndex = 0;
            teams.clear();
            teamAdapter.notifyDataSetChanged();
        }

        Map<String, Object> params = new HashMap<>();
        // The server pages from 1, so after two pages are loaded, pageIndex is 2 and the request
        // asks for page 3.
        params.put("page", String.valueOf(pageIndex + 1)); //第一页初始为1
        params.put("pageSize", String.valueOf(10));
        params.put("serverId", serverId);
        params.put("productId", productId);
        sendLegacyRequestWithLoadingDialog("/api/doctor/serverSupportTeam", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String body) {
                // The loading dialog and the pull indicator are stopped before parsing, so they
                // end on failed responses too.
                dismissLoading();
                listView.onRefreshComplete();
                HttpRequestResponse response = new BaseRequest().parseResponse(body);
                if (response.result && response.data != null) {
                    // Clearing again on a successful refresh makes the list hold only this
                    // response's items.
                    if (refresh) {
                        pageIndex = 0;
                        teams.clear();
                        teamAdapter.notifyDataSetChanged();
                    }
                    JsonObject data = response.data.getAsJsonObject();
                    if (data != null && data.has("list")) {
                        final List<FindTeam> temp = (List<FindTeam>) new BaseRequest()
                                .parseElement(data.get("list"), new TypeToken<List<FindTeam>>() {
                                }.getType());
                        if (temp != null && !temp.isEmpty()) {
                            // The page counter moves on only after a non-empty page has been
                            // appended.
                            pageIndex += 1;
                            teams.addAll(temp);
                            teamAdapter.notifyDataSetChanged();
                        }
                        // Visibility is updated only when the data has a "list" field; otherwise
                        // the previous state stays.
                        if (teams.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
}
