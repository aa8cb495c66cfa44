/*
 * Loads one expert team by the id passed in the intent and shows its introduction, strengths and
 * members in a single list whose first row is an inflated header. loadTeamDetail sends the request
 * with this activity as the handler, onParseHttpResponse turns the reply into a TeamDetail, and
 * showTeamDetail fills the header and the member list. The header row toggles the two text blocks
 * between a two-line clamp and full text. Tapping a member opens DoctorDetailActivity for that
 * doctor.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.TeamMemberAdapter;
import com.rendaro.nethospital.data.TeamDetail;
import com.rendaro.nethospital.data.TeamMember;
import com.rendaro.nethospital.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TeamDetail teamDetail;
	private List<TeamMember> members;
	private TeamMemberAdapter memberAdapter;
	private ImageView expandIcon;
	private LinearLayout expandLayout;
	private TextView introduceText;
	private TextView goodAspectsText;
	private TextView memberCountText;
	private String teamId;
	private LinearLayout goodLayout;
	private ListView memberList;
	private View headerView;
	/**
	 * True when the next tap on the header should lift the line limit, so the first tap expands
	 * the text.
	 */
	private Boolean expanded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teamdetail);
		// The header is inflated before super.onCreate because initViews looks up its child views
		// through headerView.
		headerView = getLayoutInflater().inflate(R.layout.teamdetail_head, null);
		super.onCreate(savedInstanceState);

		// The header is added before setAdapter is called on the list.
		memberList.addHeaderView(headerView);
		members = new ArrayList<TeamMember>();
		memberAdapter = new TeamMemberAdapter(this, members);
		teamId = getIntent().getStringExtra("teamId");
		// With no team id the screen closes without sending a request; the adapter is still
		// attached below.
		if (TextUtils.isEmpty(teamId)) {
			this.finish();
		} else {
			loadTeamDetail(teamId, true);
		}
		memberList.setAdapter(memberAdapter);
	}

	private void showTeamDetail(TeamDetail teamDetail) {

		setTitleText(teamDetail.getTeamCard());
		introduceText.setText("简介:" + teamDetail.getIntroductionNew());
		goodAspectsText.setText("擅长:" + teamDetail.getGoodAspectsNew());
		goodAspectsText.setOnClickListener(this);
		memberCountText.setText("团队成员(" + teamDetail.getMemberNum() + ")");

		// Members are appended to the list that loadTeamDetail cleared, so a single reply fills
		// the list only once.
		List<TeamMember> members2 = teamDetail.getMemberInfo();
		if (members2 != null && !members2.isEmpty()) {
			members.addAll(members2);
			memberAdapter.notifyDataSetChanged();
		}
		if (members2 == null || members2.isEmpty()) {
			memberList.setVisibility(View.GONE);
		} else {
			memberList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews() {

		setBackButtonVisible(true);
		expandIcon = (ImageView) headerView.findViewById(R.id.iv_teamdetail_all);
		expandLayout = (LinearLayout) headerView.findViewById(R.id.ll_teamdetail_all);
		introduceText = (TextView) headerView.findViewById(R.id.tv_teamdetail_introduce);
		goodAspectsText = (TextView) headerView.findViewById(R.id.tv_teamdetail_good);
		memberCountText = (TextView) headerView.findViewById(R.id.tv_teamdetail_num);
		goodLayout = (LinearLayout) headerView.findViewById(R.id.ll_teamdetail_good);
		expandLayout.setOnClickListener(this);
		memberList = (ListView) findViewById(R.id.lv_teamdetail_list);
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the header row carry positions below the header count and are ignored.
				if (position < memberList.getHeaderViewsCount()) {
					return;
				}
				Intent intent = new Intent(TeamDetailsActivity.this,
						DoctorDetailActivity.class);
				// position counts the list's header view
				TeamMember teamMember = members.get(position - 1);
				intent.putExtra("doctorId", teamMember.getMemberId());
				LogUtil.logDebug("teamCard======================"
						+ teamDetail.getTeamCard());
				intent.putExtra("teamCard", teamDetail.getTeamCard());
				startActivity(intent);
			}
		});
	}

	private void loadTeamDetail(String teamId, Boolean refresh) {
		if (refresh) {
			members.clear();
			memberAdapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("teamId", teamId);
		// Passing this routes the reply to onParseHttpResponse below.
		sendLegacyRequestWithLoadingDialog("/api/find_expert_team/"
				+ "searchExpertTeamDetail",
				params, this);
	}

	@Override
	public void onParseHttpResponse(String data) {
		super.onParseHttpResponse(data);
		// super.onParseHttpResponse runs first, and requestSucceeded and responseData are read after it.
		if (requestSucceeded && responseData != null) {
			Gson gson = new Gson();
			// The whole response body is parsed as a TeamDetail; if it is null nothing on screen
			// changes.
			teamDetail = gson.fromJson(responseData, new TypeToken<TeamDetail>() {
			}.getType());
			if (teamDetail != null) {
				showTeamDetail(teamDetail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_teamdetail_all:
			// Expanding removes the limit and the ellipsis from both texts and turns the arrow to
			// -90 degrees; collapsing clamps both to two lines ending in "…" and turns it to 90.
			if (expanded) {
				expanded = false;
				introduceText.setMaxLines(Integer.MAX_VALUE);
				introduceText.requestLayout();
				introduceText.setEllipsize(null);

				goodAspectsText.setMaxLines(Integer.MAX_VALUE);
				goodAspectsText.requestLayout();
				goodAspectsText.setEllipsize(null);
				expandIcon.setRotation(-90.0f);
			} else {
				expanded = true;
				introduceText.setMaxLines(2);
				introduceText.requestLayout();
				introduceText.setEllipsize(TextUtils.TruncateAt.END);

				goodAspectsText.setMaxLines(2);
				goodAspectsText.requestLayout();
				goodAspectsText.setEllipsize(TextUtils.TruncateAt.END);
				expandIcon.setRotation(90.0f);
			}
			break;

		default:
			break;
		}
	}
}
