/*
 * Shows a paged, pull-to-refresh list of expert teams that can be narrowed by area or by section.
 * initViews wires the header buttons, the list and its adapter; loadTeams posts a page request and
 * appends the parsed teams to the shared teams list; onActivityResult reads the picker's choice
 * and reloads from the first page. Pulling down restarts paging and pulling up fetches the next
 * page. Tapping a row opens TeamDetailsActivity with that team's id.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.finddoctor.AreaListActivity;
import com.rendaro.nethospital.activity.finddoctor.SectionListActivity;
import com.rendaro.nethospital.adapter.FindTeamAdapter;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.data.FindTeam;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.http.HttpCallback;
import com.rendaro.nethospital.http.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindTeamActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Backing list shared with the adapter, so every change is followed by notifyDataSetChanged.
	 */
	private List<FindTeam> teams;
	private TextView emptyView;
	private ImageView backButton;
	private TextView areaText;
	private PullToRefreshListView refreshListView;
	private FindTeamAdapter adapter;
	/**
	 * Number of pages loaded so far, not the next page to ask for; it rises only when a page
	 * returns at least one team, so an empty page can be asked for again.
	 */
	private int page;
	/**
	 * At most one of areaId and sectionId is sent, and areaId wins when both are set.
	 */
	private String areaId;
	private String sectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, and loadInitialState then relies on fields that
		// only initViews assigns.
		setContentView(R.layout.fragment_findteam);
		super.onCreate(savedInstanceState);
		loadInitialState();
	}

	private void loadInitialState() {
		// Until the first non-empty response arrives, the no-data text is shown in place of the
		// list.
		refreshListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		loadTeams(true);
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_title_bar_left);

		backButton.setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.tv_finddoctor_area);
		areaText.setText("按地区找");
		TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
		title.setText("找专家团队");

		findViewById(R.id.layout_finddoctor_hospital).setOnClickListener(this);
		findViewById(R.id.layout_finddoctor_section).setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.tv_listview_no_data);

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_finddoctor_list);

		// BOTH enables pull-down (first page again) and pull-up (next page).
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTeams(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTeams(false);
			}
		});
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the list's header row
				FindTeam team = teams.get(position - 1);
				Intent intent = new Intent(FindTeamActivity.this,
						TeamDetailsActivity.class);
				intent.putExtra("teamId", team.getTeamId());
				startActivity(intent);
			}
		});
		teams = new ArrayList<FindTeam>();
		adapter = new FindTeamAdapter(this, teams);
		ListView listView = refreshListView.getRefreshableView();
		registerForContextMenu(listView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			this.finish();
			break;
		case R.id.layout_finddoctor_hospital:
			// The area and section pickers share request code 3001, so onActivityResult treats
			// both replies the same way and reads whichever extras come back.
			intent = new Intent(FindTeamActivity.this, AreaListActivity.class);
			intent.putExtra("fromteam", true);
			startActivityForResult(intent, 3001);
			break;
		case R.id.layout_finddoctor_section:

			intent = new Intent(FindTeamActivity.this, SectionListActivity.class);
			startActivityForResult(intent, 3001);
			break;
		}
	}

	private void loadTeams(final boolean refresh) {
		// A refresh clears the rows at once so old results are not shown while the request is in
		// flight.
		if (refresh) {
			page = 0;
			teams.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(areaId)) {
			params.put("area", areaId);
		} else if (!TextUtils.isEmpty(sectionId)) {
			params.put("sectionId", sectionId);
		}
		// The server's pages start at 1, so after two loaded pages a pull-up asks for page 3 with
		// 10 rows per page.
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", String.valueOf(10));
		sendRequest("/api/find_expert_team/"
				+ "searchExpertTeamList",
				params, new HttpCallback() {
					@Override
					public void onDataLoaded(String data) {
						// The spinner is stopped before the response is checked, so a failed or
						// empty reply still ends the pull gesture.
						dismissLoading();
						refreshListView.onRefreshComplete();
						ImageLoader loader = new ImageLoader();
						HttpRequestResponse response = loader.parseResponse(data);
						if (response.result && response.data != null) {
							// The clear is repeated here so that a refresh reply replaces, rather
							// than extends, any rows appended after the request went out.
							if (refresh) {
								page = 0;
								teams.clear();
								adapter.notifyDataSetChanged();
							}
							JsonObject data2 = response.data.getAsJsonObject();
							if (data2 != null && data2.has("list")) {
								Gson gson = new Gson();
								List<FindTeam> newteams = gson.fromJson(
										data2.get("list"),
										new TypeToken<List<FindTeam>>() {
										}.getType());
								if (newteams != null && !newteams.isEmpty()) {
									page++;
									teams.addAll(newteams);
									adapter.notifyDataSetChanged();
								}
								// Visibility is only updated when the reply carries a "list"
								// field; otherwise the earlier state stays.
								if (teams.isEmpty()) {
									refreshListView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								} else {
									refreshListView.setVisibility(View.VISIBLE);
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
		if (requestCode == 3001 && resultCode == RESULT_OK) {
			// Both filters are reset first, so a section choice drops an earlier area and the
			// other way round.
			areaId = "";
			sectionId = "";
			// If the extra is absent this is null, which loadTeams treats the same as empty.
			sectionId = data.getStringExtra("sectionId");

			Area area = (Area) data.getSerializableExtra("data");
			if (area != null) {
				areaId = area.getId();
			}

			loadTeams(true);
		}
	}
}
