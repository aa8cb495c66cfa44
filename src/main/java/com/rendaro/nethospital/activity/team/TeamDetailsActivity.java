/*
 * Shows one doctor team's details: a header with its intro, specialties and member count above a
 * list of members, and a footer with graphic and video consult buttons. onCreate reads teamId and
 * from from the intent and calls loadDetail. The response comes back through onParseHttpResponse,
 * which parses a TeamDetail and passes it to showDetail to fill the header, the list and the
 * footer. Tapping a member opens that doctor's detail. A consult button needs a login, and a tap
 * made while logged out is kept in pendingClickView and replayed in onResume.
 */
package com.rendaro.nethospital.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.adapter.TeamMemberAdapter;
import com.rendaro.nethospital.data.TeamDetail;
import com.rendaro.nethospital.data.TeamMember;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamDetailsActivity extends BaseActivity implements View.OnClickListener {

    View headView;
    /**
     * Holds the "from" intent extra, which is 0 when absent; it decides whether the footer shows
     * and is passed on to the doctor detail screen.
     */
    private int fromType;
    ImageView expandArrow;
    LinearLayout expandLayout;
    LinearLayout goodAspectsLayout;
    TextView introText,goodAspectsText,memberNumText;
    TeamMemberAdapter memberAdapter;
    List<TeamMember> members;
    ListView memberListView;
    LinearLayout footLayout;
    View graphicConsultButton,videoConsultButton;
    TextView graphicPriceText,videoPriceText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set and headView inflated before super.onCreate because initViews
        // looks up its header views in headView. memberListView is assigned only in initViews, so
        // the next lines rely on initViews having run by then.
        setContentView(R.layout.activity_teamdetail);
        headView = getLayoutInflater().inflate(R.layout.teamdetail_head,null);
        super.onCreate(savedInstanceState);

        // The header becomes row 0 of the list, which is why member clicks subtract one. It is
        // added before setAdapter below, as older Android versions require.
        memberListView.addHeaderView(headView);
        members = new ArrayList<>();
        memberAdapter = new TeamMemberAdapter(TeamDetailsActivity.this,members);

        teamId = getIntent().getStringExtra("teamId");
        fromType = getIntent().getIntExtra("from",0);
        // Without a teamId the screen closes and sends no request; otherwise the first load clears
        // members before asking for the detail.
        if (TextUtils.isEmpty(teamId)) {
            finish();
        } else {
            loadDetail(teamId, true);
        }
        // 给成员列表添加适配器
        memberListView.setAdapter(memberAdapter);
    }

    /**
     * Fills the screen from a loaded TeamDetail.
     */
    private void showDetail(TeamDetail detail){
        setTitleText(detail.getTeamCard());
        //设置文本内容
        introText.setText("简介:"+detail.getIntroductionNew());
        goodAspectsText.setText("擅长:"+detail.getGoodAspectsNew());
        goodAspectsText.setOnClickListener(this);

        //根据文本内容的多少，决定展开收缩框是否显示
        if(detail.getIntroductionNew().length()<=50&&detail.getGoodAspectsNew().length()<=50){
            // Hidden only when both texts are 50 characters or fewer; for example, an intro of 30
            // and specialties of 80 characters show the toggle, while 30 and 50 hide it.
            expandLayout.setVisibility(View.GONE);
        }else{
            expandLayout.setVisibility(View.VISIBLE);
        }
        //设置成员列表
        //将成员列表加入数据源
        memberNumText.setText("团队成员"+"("+detail.getMemberNum()+")");
        // The count label uses getMemberNum, not the list size. Members are appended without
        // clearing, so loadDetail with clear set must empty the list first.
        List<TeamMember> info = detail.getMemberInfo();
        if (info != null && !info.isEmpty()) {
            members.addAll(info);
            memberAdapter.notifyDataSetChanged();
        }
        //成员为空时不显示列表，只显示head和底部按钮
        if(info == null || info.isEmpty()){
            memberListView.setVisibility(View.GONE);
        }else{
            memberListView.setVisibility(View.VISIBLE);
        }
        /**
         * 显示底部按钮
         * 点击后跳转至申请页面
         *
         * */
         //图文按钮设置
        if("0".equals(detail.getGraphicConsultationStatus())){
            // A status of "0" greys out and disables the button and labels it VIP-only; any other
            // status enables the button.
            graphicConsultButton.setBackgroundResource(R.drawable.corner_background);
            graphicConsultButton.setEnabled(false);
            graphicPriceText.setText("仅限vip会员");
        }else{
            graphicConsultButton.setBackgroundResource(R.drawable.btn_green_conner_selecter);
            graphicConsultButton.setEnabled(true);
            // Only the exact fee strings "0" and "0.00" read as free; any other fee shows the
            // formatted fee text.
            if("0".equals(detail.getGraphicConsultationFee())||"0.00".equals(detail.getGraphicConsultationFee())){
                graphicPriceText.setText("免费");
            }else{
                graphicPriceText.setText(detail.getGraphicConsultationFeeCn());
            }
        }
          //视频按钮设置
        if("0".equals(detail.getVideoSeeStatus())){
            // Same rules as the graphic button, using the video status and fee fields.
            videoConsultButton.setBackgroundResource(R.drawable.corner_background);
            videoConsultButton.setEnabled(false);
            videoPriceText.setText("仅限vip会员");
        }else{
            videoConsultButton.setBackgroundResource(R.drawable.btn_green_conner_selecter);
            videoConsultButton.setEnabled(true);
            if("0".equals(detail.getVideoSeeFee())||"0.00".equals(detail.getVideoSeeFee())){
                videoPriceText.setText("免费");
            }else{
                videoPriceText.setText(detail.getVideoSeeFeeCn());
            }
        }

        // A from value of 3013 hides the whole footer, so neither consult button can be tapped.
        if(3013==fromType){
            footLayout.setVisibility(View.GONE);
        }else{
            footLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 初始化控件
     *
     * */
    @Override
    protected void initViews() {
        // Footer views come from the activity layout and header views from headView, so headView
        // has to be inflated before this runs.
        setBackButtonVisible(true);
        footLayout = (LinearLayout) findViewById(R.id.ll_teamdetail_foot);
        //底部按钮设置
        graphicConsultButton = (View) findViewById(R.id.ll_teamdetail_foot_tuwen);
        videoConsultButton = (View) findViewById(R.id.ll_teamdetail_foot_shipin);
        graphicPriceText = (TextView) findViewById(R.id.tv_teamdetail_foot_tuwen_price);
        videoPriceText = (TextView) findViewById(R.id.tv_teamdetail_foot_shipin_price);
        graphicConsultButton.setOnClickListener(this);
        videoConsultButton.setOnClickListener(this);
        //成员head设置
        //头像及擅长、简介
        expandArrow = (ImageView) headView.findViewById(R.id.iv_teamdetail_all);

        expandLayout = (LinearLayout) headView.findViewById(R.id.ll_teamdetail_all);
        introText = (TextView) headView.findViewById(R.id.tv_teamdetail_introduce);
        goodAspectsText = (TextView) headView.findViewById(R.id.tv_teamdetail_good);
        memberNumText = (TextView) headView.findViewById(R.id.tv_teamdetail_num);
        goodAspectsLayout = (LinearLayout) headView.findViewById(R.id.ll_teamdetail_good);
        expandLayout.setOnClickListener(this);
        //队员列表设置
        memberListView = (ListView) findViewById(R.id.lv_teamdetail_list);
        memberListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // 位置0是头部视图，不对应成员
                if (position < 1) {
                    return;
                }
                // Opens the tapped member's doctor detail, passing the member id, the team card
                // name and fromType; because of the header, position 3 maps to members.get(2).
                Intent intent = new Intent(TeamDetailsActivity.this, DoctorDetailActivity.class);
                //doctorId
                intent.putExtra("doctorId", members.get(position-1).getMemberId());
                LogUtil.logError("teamCard======================"+teamDetail.getTeamCard());
                // teamCard is read from teamDetail, which is set only once the detail response has
                // been parsed.
                intent.putExtra("teamCard", teamDetail.getTeamCard());
                intent.putExtra("from",fromType);
                startActivity(intent);
            }
        });

    }
    /**
     * Starts true. While it is true, a toggle tap lifts the line limit on both texts; while it is
     * false, a tap clips them back to two lines.
     */
    private Boolean expanded = true;
    /**
     * The consult button tapped while logged out, kept until the activity resumes.
     */
    private View pendingClickView ;
    @Override
    protected void onResume() {
        super.onResume();
        // Replays the stored tap only when checkLogin(false) reports a login. onClick clears the
        // field first, so a stored tap runs once unless the login check fails again and stores it
        // anew.
        if (pendingClickView != null ) {
            if(MyApplication.checkLogin(false)){
                onClick(pendingClickView);
            }
        }
    }
    private String teamId;
    /**
     * When clear is true, empties the member list and refreshes the adapter, then posts teamId to
     * the detail endpoint behind a loading dialog. This activity is the listener, so the result
     * arrives in onParseHttpResponse.
     */
    private void loadDetail(String teamId, Boolean clear) {
        if (clear) {
            members.clear();
            memberAdapter.notifyDataSetChanged();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("teamId", teamId);
        sendLegacyRequestWithLoadingDialog("/api/expert_team/searchExpertTeamDetail", params,this);

    }
    /**
     * The last parsed detail; member clicks and both consult launchers read its card name and team
     * id.
     */
    private TeamDetail teamDetail;

    @Override
    public void onParseHttpResponse(String body) {
        // The base parse runs first, and requestSucceeded and responseData are read right after it.
        // A null parse result leaves the screen unchanged.
        super.onParseHttpResponse(body);
        if ( requestSucceeded && responseData != null){
            // The TypeToken gives parseElement the TeamDetail type to build from responseData.
            Type type = new TypeToken<TeamDetail>(){}.getType();
            teamDetail = (TeamDetail) new BaseRequest().parseElement(responseData,type);
            if(teamDetail!=null){
                showDetail(teamDetail);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Cleared on every click so a tap replayed from onResume is not replayed again.
        this.pendingClickView = null;
        switch (view.getId()) {
            case R.id.ll_teamdetail_foot_tuwen:
                // On a false login check the view is stored for onResume to retry.
                if (MyApplication.checkLogin(true)) {
                    openGraphicConsult();
                } else {
                    pendingClickView = view;
                }
                break;
            case R.id.ll_teamdetail_foot_shipin:
                if (MyApplication.checkLogin(true)) {
                 openVideoConsult();
                } else {
                    pendingClickView = view;
                }
                break;
            case R.id.ll_teamdetail_all:

                // A rotation of -90 marks the unclipped state; 90 marks the two-line state with an
                // end ellipsis.
                if(expanded){
                    expanded = false;
                    introText.setMaxLines(Integer.MAX_VALUE);
                    introText.requestLayout();
                    introText.setEllipsize(null);
                    goodAspectsText.setMaxLines(Integer.MAX_VALUE);
                    goodAspectsText.requestLayout();
                    goodAspectsText.setEllipsize(null);
                    expandArrow.setRotation(-90);
                }else{
                    expanded = true;
                    introText.setMaxLines(2);
                    introText.requestLayout();
                    introText.setEllipsize(TextUtils.TruncateAt.END);
                    goodAspectsText.setMaxLines(2);
                    goodAspectsText.requestLayout();
                    goodAspectsText.setEllipsize(TextUtils.TruncateAt.END);
                    expandArrow.setRotation(90);
                }
                break;
            default:
                break;
        }

    }
    //跳转图文问诊activity
    private void openGraphicConsult() {

        // Opens the apply-service screen for this team with the graphic consult title and code
        // 3014; teamDetail must already be loaded.
        ApplyServiceActivity.startWithDoctorTeam(this, "图文咨询", 3014, null, teamDetail.getTeamId());
    }
    //跳转视频问诊activity
    private void openVideoConsult() {
        // Same as the graphic launcher but with the video consult title and code 3015.
        ApplyServiceActivity.startWithDoctorTeam(this, "视频问诊", 3015, null, teamDetail.getTeamId());
    }
}
