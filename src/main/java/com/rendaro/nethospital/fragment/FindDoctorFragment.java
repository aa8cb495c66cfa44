/*
 * Shows a paged grid of doctors from /api/doctor/getDoctorList, narrowed by an area or hospital, a
 * section, and a bundle of extra filters, each picked in its own activity. onViewCreated reads the
 * arguments and the cached service settings, then bindViews wires the views and initDoctorList
 * builds the adapter and loads the first page. Pull gestures either reload from page 1 or append
 * the next page, and onActivityResult stores a new choice and reloads from page 1. The fields
 * pageIndex, doctorList and the filter ids are shared by all of these paths. For a logged-in user
 * outside mode 3008, a strip of followed doctors is rebuilt on resume and on each pull.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.FindDoctorFilterActivity;
import com.rendaro.nethospital.activity.RetinueDoctorActivity;
import com.rendaro.nethospital.activity.finddoctor.AreaListActivity;
import com.rendaro.nethospital.activity.finddoctor.SearchDoctorActivity;
import com.rendaro.nethospital.activity.finddoctor.SectionListActivity;
import com.rendaro.nethospital.activity.team.FindTeamActivity;
import com.rendaro.nethospital.adapter.FindDoctorChangeAdapter;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.data.Hospital;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.Section;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single onClick handler serves every clickable view here and branches on the view id.
 */
public class FindDoctorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The Top and Second labels belong to two copies of the filter bar. onActivityResult gives
     * both copies the same text, so they always match.
     */
    private TextView areaTextTop,sectionTextTop,filterTextTop,areaTextSecond,sectionTextSecond,filterTextSecond;
    private RelativeLayout moreDoctorLayout;
    private LinearLayout attentionDoctorLayout,topAttentionDoctorLayout;
    
    
    /**
     * Counts the pages loaded so far. A request asks for page pageIndex + 1. The count resets to 0
     * on refresh and goes up only when a non-empty page arrives.
     */
    private int pageIndex = 0;
    private LinearLayout  filterLayout;
    /**
     * Taken from the "from" argument and defaults to 0. The value 3008 changes the title, the
     * adapter, the request parameters and the search target.
     */
    private int fromSource;
    /**
     * These labels stay in the bars until a choice is made. filterName is never reassigned in this
     * class.
     */
    private String areaName = "地区";
    private String sectionName = "科室";
    private String filterName = "筛选";
    /**
     * Stays null until the filter screen is opened or returns a result. Each key it holds is
     * copied into the doctor-list request.
     */
    private Bundle filterBundle;
    /**
     * Starts true. The "showTeam" argument can turn it off, and onViewCreated then ANDs it with
     * the service flag.
     */
    private boolean showTeamEntrance = true;
    private LinearLayout findTeamLayout;
    
    /**
     * Opened in a web view by the search icon when the fragment is not in mode 3008.
     */
    private String doctorSearchUrl;
    /**
     * areaId and hospitalId exclude each other: picking one in onActivityResult clears the other.
     * Ids that are null or empty are left out of the request.
     */
    private String areaId;
    private String sectionId;
    private String hospitalId;
    
    private ImageView noDataView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finddoctor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            fromSource = args.getInt("from",0);
            showTeamEntrance = args.getBoolean("showTeam", showTeamEntrance);
        }
        DailPurchasingService service = new HelpWordsLoader().getCachedService();
        // The team entrance is shown only when both the argument and the cached service setting
        // allow it.
        showTeamEntrance = showTeamEntrance && CommonUtils.isTrueValue(service.getTeamEntranceIsOpen());
        doctorSearchUrl = service.getDoctorSearchUrl();
        bindViews(view);
        initDoctorList();
        
    }
    private GridView doctorGrid;
    private FindDoctorChangeAdapter doctorAdapter;
    /**
     * This is the same list object the adapter holds. The fragment changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<FindDoctor> doctorList;
    private PullToRefreshScrollView pullRefreshScroll;
    /**
     * bizType, bizId and the two fee fields are filled only in mode 3008. They are then passed to
     * the adapter, the request and the search screen.
     */
    private String bizType;
    private String bizId;
    private String graphicConsultationFee,videoSeeFee;
    /**
     * Looks up and wires the views. It also creates doctorList, which initDoctorList hands to the
     * adapter.
     */
    private void bindViews(View view){
        filterLayout = (LinearLayout)view.findViewById(R.id.ll_filter);
        topAttentionDoctorLayout = (LinearLayout)view.findViewById(R.id.ll_top_attention_doctor1);
        moreDoctorLayout = (RelativeLayout)view.findViewById(R.id.rl_more_doctor);
        attentionDoctorLayout = (LinearLayout)view.findViewById(R.id.ll_more_attention_doctor);
        
        ImageView iv_title_bar_left = (ImageView) view.findViewById(R.id.iv_title_bar_left);
        moreDoctorLayout.setOnClickListener(this);
        // 添加返回 事件
        iv_title_bar_left.setVisibility(View.VISIBLE);
        iv_title_bar_left.setOnClickListener(this);
        // 3008: opened to pick a replacement doctor
        if(fromSource == 3008){
            TextView title_text = (TextView) view.findViewById(R.id.tv_title_bar_title);
            title_text.setText("更换医生");
            // The followed strip is hidden in mode 3008. showProgressDialog also skips
            // loadMyDoctors in that mode, so the strip stays hidden.
            attentionDoctorLayout.setVisibility(View.GONE);
        }else{
            TextView title_text = (TextView) view.findViewById(R.id.tv_title_bar_title);
            title_text.setText("找专家医生");
        }

        ImageView iv_title_bar_right = (ImageView) view.findViewById(R.id.iv_title_bar_right);
        iv_title_bar_right.setImageResource(R.drawable.ico_sousuo);
        iv_title_bar_right.setVisibility(View.VISIBLE);
        iv_title_bar_right.setOnClickListener(this);
        
        // The two copies of each bar button go to the same case in onClick.
        view.findViewById(R.id.layout_finddoctor_hospital).setOnClickListener(this);
        view.findViewById(R.id.layout_finddoctor_section).setOnClickListener(this);
        view.findViewById(R.id.layout_finddoctor_filter).setOnClickListener(this);
        
        view.findViewById(R.id.layout_finddoctor_hospital_1).setOnClickListener(this);
        view.findViewById(R.id.layout_finddoctor_section_1).setOnClickListener(this);
        view.findViewById(R.id.layout_finddoctor_filter_1).setOnClickListener(this);
        
        areaTextTop = (TextView) view.findViewById(R.id.tv_finddoctor_area);
        sectionTextTop = (TextView) view.findViewById(R.id.tv_finddoctor_section);
        filterTextTop = (TextView) view.findViewById(R.id.tv_finddoctor_filter);
        
        areaTextSecond = (TextView) view.findViewById(R.id.tv_finddoctor_area_1);
        sectionTextSecond = (TextView) view.findViewById(R.id.tv_finddoctor_section_1);
        filterTextSecond = (TextView) view.findViewById(R.id.tv_finddoctor_filter_1);
        
        noDataView = (ImageView)view.findViewById(R.id.iv_listview_no_data);
        
        doctorGrid = (GridView)view.findViewById(R.id.lv_finddoctor_list);
        pullRefreshScroll = (PullToRefreshScrollView)view.findViewById(R.id.ps_scroll);
        findTeamLayout = (LinearLayout)view.findViewById(R.id.ll_finddoctor_findteam);
        findTeamLayout.setOnClickListener(this);
        ((ScrollView)pullRefreshScroll.getRefreshableView()).getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The scroll offset is read again on every change and compared in
                        // updateFilterVisibility.
                        int scrollY = ((ScrollView)pullRefreshScroll.getRefreshableView()).getScrollY();
                        updateFilterVisibility(scrollY);
                    }
                });
        // BOTH lets both pull gestures fire, one to reload and one to load more.
        pullRefreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void a(PullToRefreshBase<ScrollView> refreshView) {
                loadDoctors(true);
                showProgressDialog();
            }
            @Override
            public void b(PullToRefreshBase<ScrollView> refreshView) {
                loadDoctors(false);
                showProgressDialog();
            }
        });
        
        doctorList = new ArrayList<FindDoctor>();
        if(showTeamEntrance){
            findTeamLayout.setVisibility(View.VISIBLE);
        }else{
            findTeamLayout.setVisibility(View.GONE);
        }
        noDataView.setVisibility(View.GONE);
    }
    
    /**
     * Refreshes the followed-doctors strip. For a logged-in user outside mode 3008 it calls
     * loadMyDoctors. When no user is logged in it hides the strip. It is called from onResume and
     * from both pull callbacks.
     */
    private void showProgressDialog(){
        if(MyApplication.checkLogin(false)){
            if(fromSource != 3008)
                loadMyDoctors();
        }else{
            attentionDoctorLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * The second filter bar appears once the content has scrolled past the followed strip. For
     * example, with a 300 px strip, a scrollY of 301 shows the bar and 300 hides it.
     */
    private void updateFilterVisibility(int scrollY){
        int attentionDoctorHeight = attentionDoctorLayout.getHeight();
        if(scrollY > attentionDoctorHeight){
            filterLayout.setVisibility(View.VISIBLE);
        }else{
            filterLayout.setVisibility(View.GONE);
        }
    }

    private void initDoctorList() {

        // getArguments() cannot be null here, because fromSource only becomes 3008 when arguments
        // were read in onViewCreated.
        if(fromSource == 3008){
            bizType = getArguments().getString("bizType");
            bizId = getArguments().getString("bizId");
            graphicConsultationFee = getArguments().getString("graphicConsultationFee");
            videoSeeFee = getArguments().getString("videoSeeFee");
            MyApplication.addActivity(getActivity());
        }
        if(fromSource == 3008){
            // In mode 3008 the adapter gets the biz ids and the video fee. graphicConsultationFee
            // is not passed to it.
            doctorAdapter = new FindDoctorChangeAdapter(getActivity(), doctorList, 3008 ,bizType , bizId, videoSeeFee);  
        }else{
            doctorAdapter = new FindDoctorChangeAdapter(getActivity(), doctorList);
        }
        doctorGrid.setAdapter(doctorAdapter);
        // The first load clears the list and sets showLoading, so the response handler calls
        // dismissProgressDialog.
        fetchDoctors(true, true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
    }
    /**
     * Sent as-is as the page size, so each page holds at most 9 doctors.
     */
    private String pageSize = "9";
    /**
     * Used by the pull callbacks. It passes showLoading as false, so the response does not call
     * dismissProgressDialog.
     */
    private void loadDoctors(final boolean refresh){
        fetchDoctors(refresh, false);
    }
    

    /**
     * A refresh empties the grid and resets pageIndex before the request goes out, so old results
     * disappear at once. The parameters are then built from the current filter fields.
     */
    private void fetchDoctors(final boolean refresh,final boolean showLoading) {
        if (refresh) {
            noDataView.setVisibility(View.GONE);
            pageIndex = 0;
            doctorList.clear();
            doctorAdapter.notifyDataSetChanged();
        }
        Map<String, Object> data = new HashMap<String, Object>();
        
        if(!TextUtils.isEmpty(areaId)){
            data.put("area", areaId);
        }
        if(!TextUtils.isEmpty(sectionId)){
            data.put("sectionId", sectionId);
        }
        if(!TextUtils.isEmpty(sectionId)){
            data.put("sectionId", sectionId);
        }
        if(!TextUtils.isEmpty(hospitalId)){
            data.put("hospitalId", hospitalId);
        }
        // Only mode 3008 sends the biz ids, and they are sent even when null.
        if(fromSource == 3008){
            data.put("bizType", bizType);
            data.put("bizId", bizId);
        }
        if(filterBundle != null){
            Set<String> keys = filterBundle.keySet();
            for(String key :keys){
                // String concatenation turns each key and value into a String. A missing or
                // non-String value arrives as the text "null".
                String param = filterBundle.getString(key);
                data.put(""+key, ""+param);
            }
        }
        // Pages are counted from 1 on the wire. For example, pageIndex 0 sends "1", and after two
        // loaded pages it sends "3".
        data.put("page", String.valueOf(pageIndex + 1));
        data.put("pageSize", pageSize);
        // showLoading is passed to sendRequest as well, and the callback calls
        // dismissProgressDialog only when it is true.
        sendRequest("/api/doctor/getDoctorList", data, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String result) {
                if (showLoading)
                    dismissProgressDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                // This call comes before the result check, so it runs for a success and a failure
                // alike.
                pullRefreshScroll.j();
                if (response.result) {
                    if (response.data != null) {
                        JsonObject dataJson = response.data.getAsJsonObject();
                        if (dataJson != null && dataJson.has("list")) {
                            List<FindDoctor> list = (List<FindDoctor>) new BaseRequest().parseElement(
                                    dataJson.get("list"), new TypeToken<List<FindDoctor>>() {}.getType());
                            // Clearing again here means a refresh response replaces whatever the
                            // list holds when it arrives, instead of being appended to it.
                            if (refresh){
                                pageIndex = 0;
                                doctorList.clear();
                            }
                            // pageIndex only advances on a non-empty page. For example, with
                            // pageIndex 2, an empty page 3 leaves it at 2, so the next pull asks
                            // for page 3 again.
                            if (list != null && !list.isEmpty()) {
                                pageIndex++;
                                doctorList.addAll(list);
                                doctorAdapter.notifyDataSetChanged();
                            }
                            // When the list is empty, the grid is hidden and the no-data image is
                            // shown. Otherwise the reverse happens.
                            if(doctorList.isEmpty()){
                                doctorGrid.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }else{
                                doctorGrid.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // On failure the no-data image is shown only if nothing is loaded yet, and the
                    // grid's visibility is left as it was. A success whose data is null or has no
                    // "list" changes nothing.
                    if (doctorList.isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, showLoading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_title_bar_left:
            getActivity().finish();
            break;
        case R.id.layout_finddoctor_hospital_1:
        case R.id.layout_finddoctor_hospital:
            // The request codes 1001, 1002 and 1003 are matched in onActivityResult to tell the
            // three pickers apart.
            startActivityForResult(new Intent(MyApplication.getAppContext(),AreaListActivity.class), 1001);
            break;
        case R.id.layout_finddoctor_section_1:
        case R.id.layout_finddoctor_section:
            startActivityForResult(new Intent(getActivity(),SectionListActivity.class),1002);
            break;
        case R.id.layout_finddoctor_filter_1:
        case R.id.layout_finddoctor_filter:
            Intent intent = new Intent(getActivity(),FindDoctorFilterActivity.class);
            // The filter bundle is created empty on first use. The filter screen therefore always
            // gets a non-null "filters" extra holding the current choices.
            if(filterBundle == null)
                filterBundle = new Bundle();
            intent.putExtra("filters", filterBundle);
            intent.putExtra("from",1005);
            startActivityForResult(intent, 1003);
            break;
        case R.id.rl_more_doctor:
            startActivity(new Intent(getActivity(), RetinueDoctorActivity.class));
            break;
        case R.id.ll_finddoctor_findteam:
            Intent teamIntent = new Intent(getActivity(),FindTeamActivity.class);
            teamIntent.putExtra("from", 3017);
            startActivity(teamIntent);
            break;
        case R.id.iv_title_bar_right:
            // In mode 3008 the search opens a native screen that carries the biz ids and both
            // fees. Otherwise it opens doctorSearchUrl in CommonWebviewActivity.
            if (fromSource == 3008) {
                Intent activityIntent = new Intent(getActivity(),SearchDoctorActivity.class);
                activityIntent.putExtra("from", fromSource);
                activityIntent.putExtra("bizType", bizType);
                activityIntent.putExtra("bizId", bizId);
                activityIntent.putExtra("graphicConsultationFee", graphicConsultationFee);
                activityIntent.putExtra("videoSeeFee", videoSeeFee);
                startActivity(activityIntent);
            }else{
                Activity host = getActivity();
                host.overridePendingTransition(0, 0);
                CommonWebviewActivity.start(host,doctorSearchUrl);
            }
            break;
        default:
            break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
            case 1001:
                // The "data" extra may hold an Area or a Hospital. An Area clears hospitalId and a
                // Hospital clears areaId, so at most one place constraint is sent. Any other type
                // changes nothing.
                Serializable area = data.getSerializableExtra("data");
                if(area instanceof Area){
                    Area temp = (Area) area;
                    areaName = temp.getName();
                    areaId = temp.getId();
                    hospitalId = null;
                }else if(area instanceof Hospital){
                    hospitalId = ((Hospital) data.getSerializableExtra("data")).hospitalId;
                    // The area bar shows the hospital, which replaces the area as the place filter.
                    areaName = ((Hospital) area).hospitalName;
                    areaId = null;
                }
                
                break;
            case 1002:
                Serializable section = data.getSerializableExtra("data");
                if(section instanceof Section){
                    Section temp = (Section) section;
                    sectionName = temp.getSectionName();
                    // Choosing this entry puts back the default label, but sectionId is still
                    // taken from the returned Section.
                    if("全部科室".equals(sectionName)){
                        sectionName = "科室";
                    }
                    sectionId = temp.getSectionId();
                }
                break;
            case 1003:
                // All result extras replace the filter bundle, so every extra the filter screen
                // returns becomes a request parameter on the next load.
                filterBundle = data.getExtras();
                break;
            }
            
            fetchDoctors(true, true);
            areaTextTop.setText(areaName);
            sectionTextTop.setText(sectionName);
            filterTextTop.setText(filterName);
            
            areaTextSecond.setText(areaName);
            sectionTextSecond.setText(sectionName);
            filterTextSecond.setText(filterName);
        }
    }
    
    /**
     * Fetches the user's followed doctors (type "1") without a loading flag. It fills the top
     * strip with a view for each doctor in the returned list.
     */
    private void loadMyDoctors() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "1");
        sendRequest("/api/doctor/getMyDocList", data, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String result) {
                // dismissProgressDialog is called before the isNotAdded check. The check then
                // stops the handler before any view is touched once the fragment has been
                // detached.
                dismissProgressDialog();
                if (isNotAdded()) {
                    return;
                }
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                pullRefreshScroll.j();
                
                if (response.result && response.data!= null) {
                    JsonObject dataJson = response.data.getAsJsonObject();
                    if (dataJson != null && dataJson.has("list")) {
                        final List<FindDoctor> list = (List<FindDoctor>) new BaseRequest().parseElement(dataJson.get("list"),
                                new TypeToken<List<FindDoctor>>() {}.getType());
                        // An empty or missing list hides the whole strip.
                        if(list == null || list.isEmpty()){
                            attentionDoctorLayout.setVisibility(View.GONE);
                            return;
                        }
                        attentionDoctorLayout.setVisibility(View.VISIBLE);
                        // Old rows are removed first, so the repeated calls from onResume and each
                        // pull do not stack copies.
                        topAttentionDoctorLayout.removeAllViews();
                        View topAttentionDoctor;
                        for (FindDoctor doctor : list) {
                            topAttentionDoctor = View.inflate(getContext(),R.layout.top_attention_doctor, null);
                            ImageView iv_doctor_expert_img = (ImageView)topAttentionDoctor.findViewById(R.id.iv_doctor_expert_img);
                            TextView tv_doctor_expert_name = (TextView)topAttentionDoctor.findViewById(R.id.tv_doctor_expert_name);
                            TextView tv_doctor_expert_level = (TextView)topAttentionDoctor.findViewById(R.id.tv_doctor_expert_level);
                            TextView tv_doctor_expert_hospital = (TextView)topAttentionDoctor.findViewById(R.id.tv_doctor_expert_hospital);
                            TextView tv_doctor_expert_section = (TextView)topAttentionDoctor.findViewById(R.id.tv_doctor_expert_section);
                            tv_doctor_expert_name.setText(doctor.getDoctorName());
                            tv_doctor_expert_level.setText(doctor.getLevelCn());
                            tv_doctor_expert_hospital.setText(doctor.getHospitalName());
                            tv_doctor_expert_section.setText(doctor.getSectionName());
                            // The same drawable is passed as both the placeholder and the error
                            // image for the doctor's photo.
                            new BaseRequest().loadImage(getActivity(), doctor.getImage(),
                                            iv_doctor_expert_img, R.drawable.ico_hzysmr,R.drawable.ico_hzysmr);
                            topAttentionDoctorLayout.addView(topAttentionDoctor);
                        }
                        
                        // Only the first two rows get click handlers. Each handler opens
                        // DoctorDetailActivity with that doctor's id, read from the final list it
                        // captured. Rows after index 1 are added but not clickable here.
                        if(1 == list.size()){
                            topAttentionDoctorLayout.getChildAt(0).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent2 = new Intent(getActivity(),
                                                    DoctorDetailActivity.class);
                                            intent2.putExtra("doctorId", list.get(0).getDoctorId());
                                            getActivity().startActivity(intent2);
                                        }
                                    });
                        }else if(list.size() >= 2){
                            topAttentionDoctorLayout.getChildAt(0).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent2 = new Intent(getActivity(),
                                                            DoctorDetailActivity.class);
                                                    intent2.putExtra("doctorId", list.get(0).getDoctorId());
                                                    getActivity().startActivity(intent2);
                                                }
                                            });
                            topAttentionDoctorLayout.getChildAt(1).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent2 = new Intent(getActivity(),
                                                            DoctorDetailActivity.class);
                                                    intent2.putExtra("doctorId", list.get(1).getDoctorId());
                                                    getActivity().startActivity(intent2);
                                                }
                                            });
                        }
                    }
                }
            }
        }, false);
    }
}
