/*
 * Runs the consult home screen: a banner carousel, four server-configured menu entries, a grid of
 * recommended doctors and a customer service phone line. Once the view exists, three independent
 * loads fill it: the menu from HelpWordsLoader, banners from the Lunbo endpoint and doctors from
 * the recommended-doctor endpoint, and each callback checks isNotAdded before touching views. Menu
 * clicks dispatch on the entry's jumpType, and entries that need login remember the clicked view
 * so onResume can replay the click once the user is logged in. Pull-to-refresh reloads banners and
 * doctors, and the doctors response ends the refresh animation.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.view.HJPtrFrameLayout;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.ArticleInfoActivity;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.activity.vipmall.VipMallActivity;
import com.rendaro.nethospital.adapter.DoctorAdapter;
import com.rendaro.nethospital.callback.LoginCallback2;
import com.rendaro.nethospital.data.AuthorityDrug;
import com.rendaro.nethospital.data.BaseSlideShow;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.LunboData;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.SlideShowView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问诊主页
 */
public class ConsultFragment extends BaseFragment implements View.OnClickListener, SlideShowView.ItemClickListener {

    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
     * same view tree instead of inflating a new one.
     */
    private View rootView;

    private SlideShowView slideShow;
    /**
     * Manual carousel arrows; loadBanners shows them only when more than one banner arrives, and
     * each click goes through switchBanner.
     */
    private ImageButton toLeftButton, toRightButton;

    /**
     * Icon and title slots 1 to 4 are filled from consultMenu indexes 0 to 3, matching the index
     * onClick passes for the ll_fragment_consult1 to 4 containers.
     */
    private ImageView menuIcon1, menuIcon2, menuIcon3, menuIcon4;
    private TextView menuTitle1, menuTitle2, menuTitle3, menuTitle4;

    private GridView doctorGrid;
    private DoctorAdapter doctorAdapter;
    private ImageView emptyView;
    /**
     * Backing list shared with doctorAdapter, so every change must be followed by
     * notifyDataSetChanged. After a non-empty load, its last entry is an empty RecommendDoctor
     * added as the extra grid cell.
     */
    private List<RecommendDoctor> doctorList;

    private TextView servicePhoneText;

    private HJPtrFrameLayout ptrFrameLayout;

    private ScrollView scrollView;

    /**
     * Menu entry clicked while logged out; onResume replays the click once checkLogin(false)
     * passes, then clears it.
     */
    private View pendingClickView;

    /**
     * Starts empty and is replaced by the list from loadConsultMenu; onConsultMenuClick reads it
     * by index 0 to 3.
     */
    private List<DailPurchasingService.ConsultMenuBean> consultMenu = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse the cached tree.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_consult, null);
        }
        // The cached view may still be attached to the container of an earlier view creation, and
        // a view cannot be added to a second parent, so that parent's children are removed before
        // the view is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first, because every load callback writes to fields that initViews
        // assigns.
        initViews(view);
        loadConsultMenu();
        loadBanners();
        loadRecommendDoctors(true);

    }

    private void initViews(View view) {
        view.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        view.findViewById(R.id.iv_title_bar_icon).setVisibility(View.VISIBLE);
        TextView titleContent = (TextView) view.findViewById(R.id.tv_title_bar_title);
        titleContent.setText("问诊");

        toLeftButton = (ImageButton) view.findViewById(R.id.ibtn_main_home_doctors_toleft);
        toRightButton = (ImageButton) view.findViewById(R.id.ibtn_main_home_doctors_toright);
        toLeftButton.setOnClickListener(this);
        toRightButton.setOnClickListener(this);

        view.findViewById(R.id.ll_fragment_consult1).setOnClickListener(this);
        view.findViewById(R.id.ll_fragment_consult2).setOnClickListener(this);
        view.findViewById(R.id.ll_fragment_consult3).setOnClickListener(this);
        view.findViewById(R.id.ll_fragment_consult4).setOnClickListener(this);

        menuIcon1 = (ImageView) view.findViewById(R.id.iv_fragment_consult1);
        menuIcon2 = (ImageView) view.findViewById(R.id.iv_fragment_consult2);
        menuIcon3 = (ImageView) view.findViewById(R.id.iv_fragment_consult3);
        menuIcon4 = (ImageView) view.findViewById(R.id.iv_fragment_consult4);
        menuTitle1 = (TextView) view.findViewById(R.id.tv_fragment_consult1);
        menuTitle2 = (TextView) view.findViewById(R.id.tv_fragment_consult2);
        menuTitle3 = (TextView) view.findViewById(R.id.tv_fragment_consult3);
        menuTitle4 = (TextView) view.findViewById(R.id.tv_fragment_consult4);

        emptyView = (ImageView) view.findViewById(R.id.iv_listview_no_data);

        servicePhoneText = (TextView) view.findViewById(R.id.tv_consult_phone);


        view.findViewById(R.id.rl_main_home_more_doctor).setOnClickListener(this);
        slideShow = (SlideShowView) view.findViewById(R.id.sv_main_home_doctors);
        // Banner height keeps a 1.875:1 ratio with the screen width; for example a 1080 px wide
        // screen gives 1080 / 1.875 = 576 px.
        int screenWidth = AppConfig.getInstance().getScreenWidth(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth, (int) (screenWidth / 1.875F));
        slideShow.setLayoutParams(params);
        slideShow.setDefaultImageResId(R.drawable.ico_morentu400);
        slideShow.setLoop(true);
        // Auto play, looping indicator dots are off, so the carousel only moves by swipe or
        // through the arrow buttons.
        slideShow.setAutoPlay(false);
        slideShow.setShowIndicator(false);
        slideShow.setOnItemClickListener(this);

        doctorList = new ArrayList<>();
        doctorGrid = (GridView) view.findViewById(R.id.lv_recommenddoctor_list);
        doctorAdapter = new DoctorAdapter(getActivity(), doctorList);
        doctorGrid.setAdapter(doctorAdapter);
        // The grid sits inside the scroll view; keeping it unfocusable stops it from taking focus
        // there.
        doctorGrid.setFocusable(false);

        scrollView = (ScrollView) view.findViewById(R.id.ps_scroll);
        ptrFrameLayout = (HJPtrFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the page's ScrollView rather than the content argument, so a pull only
                // starts a refresh when that scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Reloads after a 100 ms delay. The consult menu is not reloaded by a pull, and
                // the refresh indicator is ended only by the doctors response.
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanners();
                        loadRecommendDoctors(true);
                    }
                }, 100);
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();

        // Replays the remembered menu click after returning from login. It is cleared afterwards,
        // so the replay happens at most once even if onConsultMenuClick stores the view again.
        if (pendingClickView != null && MyApplication.checkLogin(false)) {
            onClick(pendingClickView);
            pendingClickView = null;
        }

        // Starting and stopping play are paired across onResume and onPause so the carousel does
        // not keep advancing while the page is paused.
        if (slideShow.isAutoPlay()) {
            slideShow.startAutoPlay();
        }
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        AnalyticsUtil.trackEvent(getContext(), "SeeDoctorPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (slideShow.isAutoPlay()) {
            slideShow.stopAutoPlay();
        }
    }

    @Override
    public void onClick(View v) {
        // The four menu containers map to consultMenu indexes 0 to 3, the arrows step the
        // carousel, and the more-doctors row opens the doctor search; any other id is ignored.
        switch (v.getId()) {
            // 四个icon
            case R.id.ll_fragment_consult1:
                onConsultMenuClick(0, v);
                break;
            case R.id.ll_fragment_consult2:
                onConsultMenuClick(1, v);
                break;
            case R.id.ll_fragment_consult3:
                onConsultMenuClick(2, v);
                break;
            case R.id.ll_fragment_consult4:
                onConsultMenuClick(3, v);
                break;

            case R.id.ibtn_main_home_doctors_toleft:
                switchBanner(true);
                break;
            case R.id.ibtn_main_home_doctors_toright:
                switchBanner(false);
                break;

            case R.id.rl_main_home_more_doctor:
                // Same target and "from" extra as an askExpert menu entry that has no target URL.
                Intent getintent = new Intent((new Intent(getActivity(), FindDoctorActivity.class)));
                getintent.putExtra("from", 2222);
                startActivity(getintent);
                break;
            default:
                break;
        }
    }

    private void onConsultMenuClick(int which, View view) {
        // Cleared first, so only a click that is again stopped by the login check leaves a view
        // pending.
        pendingClickView = null;
        DailPurchasingService.ConsultMenuBean bean = consultMenu.get(which);

        // A null entry in the server list makes the click do nothing.
        if (bean == null) {
            return;
        }

        // Any jumpType other than the four handled here leaves the click without effect.
        switch (bean.getJumpType()) {
            case "askExpert":
                // With no target URL the native doctor search opens; otherwise the URL is opened
                // in the in-app web view.
                if (TextUtils.isEmpty(bean.getTargetUrl())) {
                    Intent intent = new Intent((new Intent(getActivity(), FindDoctorActivity.class)));
                    intent.putExtra("from", 2222);
                    startActivity(intent);
                } else {
                    CommonWebviewActivity.start(getActivity(), bean.getTargetUrl(), true);
                }
                break;
            case "overseaConsult":
                // Always opens the entry's URL in the in-app web view, with no empty check and no
                // login check.
                CommonWebviewActivity.start(getActivity(), bean.getTargetUrl(), true);
                break;
            case "rapidConsult":
                // Without a URL a login is required first; if checkLogin(true) fails, the view is
                // kept so onResume can repeat this click after login.
                if (TextUtils.isEmpty(bean.getTargetUrl())) {
                    if (MyApplication.checkLogin(true)) {
                        checkDrugAuthority();
                    } else {
                        pendingClickView = view;
                    }
                } else {
                    CommonWebviewActivity.start(getActivity(), bean.getTargetUrl(), true);
                }

                break;
            case "freeConsult":
                // Opens the React consult page titled by the "consult" menu label, or remembers
                // the view for replay if the user is not logged in.
                if (MyApplication.checkLogin(true)) {
                    Intent consultIntent = new Intent(getActivity(), CommonReactActivity.class);
                    consultIntent.putExtra("type", "consult");
                    consultIntent.putExtra("title", MenuLabels.getLabel("consult"));
                    startActivity(consultIntent);
                } else {
                    pendingClickView = view;
                }
                break;
        }
    }

    /**
     * 点击轮播
     *
     */
    @Override
    public void onItemClick2(BaseSlideShow slideShow) {

        // Entries come from the LunboData list that loadBanners passes to the carousel, which is
        // why the cast below holds.
        if (slideShow == null) {
            return;
        }

        LunboData data = (LunboData) slideShow;
        // jumpType picks the target: "4" opens jumpValue in the web view, "13" and "15" open a
        // mall tab named by jumpValue, "14" starts the apply-service flow, "11" opens an article
        // and "12" a doctor detail page, both using jumpValue as the id. Other values do nothing.
        switch (data.getJumpType()) {
            case "4":
                CommonWebviewActivity.start(getActivity(), data.getJumpValue());
                break;
            case "13":
            case "15":
                jumpToMallTab(data.getJumpValue());
                break;
            case "14":
                showProgressDialog();
                break;
            case "11":
                Intent toarticle = new Intent(getActivity(), ArticleInfoActivity.class);
                toarticle.putExtra("articleId", data.getJumpValue());
                startActivity(toarticle);
                break;
            case "12":
                Intent todoctordetail = new Intent(getActivity(),
                        DoctorDetailActivity.class);
                todoctordetail.putExtra("doctorId", data.getJumpValue());
                startActivity(todoctordetail);
                break;
        }
    }

    private void jumpToMallTab(String tab) {
        Activity activity = getActivity();
        // When hosted by a live MainDrawerActivity, the tab is switched in place; otherwise
        // MainDrawerActivity is started with the tab in its extras.
        if (activity != null && (activity instanceof MainDrawerActivity) && !activity.isFinishing()) {
            ((MainDrawerActivity) activity).openMallTab(tab);
        } else {
            Intent targetIntent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
            // CLEAR_TOP brings an existing MainDrawerActivity instance to the front by removing
            // the activities above it, instead of stacking a new one on top.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            targetIntent.putExtra("jumpType", "mall");
            targetIntent.putExtra("targetTab", tab);
            activity.startActivity(targetIntent);
        }
    }

    public void showProgressDialog() {
        // Despite its name, this shows no dialog. After the login step reports success, it loads
        // the help words and starts ApplyServiceActivity with request code 3012; if login fails,
        // nothing happens.
        MyApplication.doAfterLogin(new LoginCallback2() {
            @Override
            public void whenLoginBack(boolean login) {
                if (login) {
                    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                        @Override
                        public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                            FragmentActivity currentActivity = getActivity();
                            // The help-words callback runs after an asynchronous load, so the
                            // fragment may have lost its activity by then.
                            if (currentActivity != null) {
                                // A null service gives an empty title; nullToEmpty also turns a
                                // null title into an empty string.
                                ApplyServiceActivity.startFromActivity(currentActivity, AppUtils.nullToEmpty(dailPurchasingService != null ? dailPurchasingService
                                        .getIndexVideoInterrogation()
                                        .getTitle() : ""), 3012, null, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取轮播图
     */
    private void loadBanners() {
        Map<String, Object> params = new HashMap<>();
        // Requests the carousel banners with userType "5".
        params.put("userType", "5");
        sendRequestWithoutDialog("/api/index_app/Lunbo", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String result) {
                dismissProgressDialog();
                // Response may arrive after the fragment is detached; returning here avoids
                // touching views that are no longer shown.
                if (isNotAdded()) {
                    return;
                }
                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(result);
                if (response.result) {
                    Type listType = new TypeToken<List<LunboData>>() {
                    }.getType();
                    List<LunboData> list = (List<LunboData>) new BaseRequest().parseElement(response.data,
                            listType);
                    // A failed parse or an empty list leaves the previous banners and arrow
                    // visibility as they were.
                    if (CommonUtils.isNullOrEmpty(list)) {
                        return;
                    }

                    // 判断轮播左右按钮是否显示
                    if (list.size() > 1) {
                        toLeftButton.setVisibility(View.VISIBLE);
                        toRightButton.setVisibility(View.VISIBLE);
                    } else {
                        toLeftButton.setVisibility(View.GONE);
                        toRightButton.setVisibility(View.GONE);
                    }
                    slideShow.setData(list);
                }
            }
        });
    }

    /**
     * 获取推荐医生列表
     */
    private void loadRecommendDoctors(final boolean isStart) {

        // A fresh load empties the grid and hides the empty image before the request, so stale
        // doctors are not shown while waiting.
        if (isStart) {
            emptyView.setVisibility(View.GONE);
            doctorList.clear();
            doctorAdapter.notifyDataSetChanged();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("type", "7");
        sendRequestWithoutDialog("/api/doctor/getOfficialRecomDocList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String result) {

                dismissProgressDialog();
                // Ends the pull animation before the isNotAdded check, so a refresh indicator
                // never stays stuck.
                ptrFrameLayout.refreshComplete();
                if (isNotAdded()) {
                    return;
                }

                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(result);
                if (response.result) {
                    // Doctors are expected under a "list" key of an object-shaped data element.
                    JsonObject json = response.data.getAsJsonObject();
                    if (json == null) {
                        return;
                    }
                    if (json.has("list")) {
                        String listStr = json.get("list").toString();
                        List<RecommendDoctor> list = (List<RecommendDoctor>) new BaseRequest().parseJson(listStr,
                                new TypeToken<List<RecommendDoctor>>() {
                                }.getType());
                        // Cleared again in the response, so entries added to the list between
                        // request and response are dropped and a fresh load shows only this
                        // response.
                        if (isStart) {
                            doctorList.clear();
                        }
                        if (list != null && !list.isEmpty()) {
                            doctorList.addAll(list);
                            // 设置查看更多
                            doctorList.add(new RecommendDoctor());
                            doctorAdapter.notifyDataSetChanged();
                        }
                        // Grid and empty image are mutually exclusive: the image shows only when
                        // the list holds nothing.
                        if (doctorList.isEmpty()) {
                            doctorGrid.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            doctorGrid.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                    } else {
                        // With no "list" key, the empty image appears only if nothing is already
                        // shown, and the grid's visibility is left unchanged.
                        if (doctorList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

    }

    /**
     * 切换轮播图，向左，或者向右
     *
     */
    private void switchBanner(boolean isLeft) {
        // Steps the carousel one page with wrap-around. For example, with 5 pages, left from index
        // 0 jumps to 4 without animation, right from 4 jumps to 0 without animation, and moves
        // between neighbours like 2 to 3 are animated.
        ViewPager viewPager = slideShow.getViewPager();
        int itemCount = 0;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            itemCount = adapter.getCount();
        }

        // With no adapter, itemCount stays 0.
        int index = viewPager.getCurrentItem();
        if (isLeft) {
            // Wraps from the first page to the last page, itemCount - 1, without animation.
            if (index == 0){
                viewPager.setCurrentItem(--itemCount, false);
            }else if (index > 0){
                viewPager.setCurrentItem(--index, true);
            }
        } else {
            // The second test runs only after the first fails, and it decrements itemCount as a
            // side effect; it matches only when the current page is the last one.
            if (index < itemCount - 1){
                viewPager.setCurrentItem(++index, true);

            }else if (index == --itemCount){
                viewPager.setCurrentItem(0, false);

            }
        }
    }

    /**
     * 推荐轮播图item
     *
     */
    public class SlideShowRecommendDoctor extends BaseSlideShow implements NoProguard {
        /**
         * img_url is the image returned by getImagePath; http_url is only stored and read through
         * its accessors.
         */
        private String img_url;
        private String http_url;

        public String getHttp_url() {
            return http_url;
        }

        public void setHttp_url(String http_url) {
            this.http_url = http_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        @Override
        public String getImagePath() {
            return getImg_url();
        }
    }


    /**
     * 推荐医生对象
     *
     */
    public class RecommendDoctor implements NoProguard {
        /**
         * Filled from each element of the response's "list" array in loadRecommendDoctors. An
         * instance with every field null is appended there as the extra last grid cell.
         */
        private String categoryId;
        private String doctorId;
        private String image;
        private String doctorName;
        private String hospitalName;
        private String sectionName;
        private String level;
        private String goodAspects;
        private String displayImage;
        private String graphicConsultationStatus;
        private String videoSeeStatus;
        private String levelCn;

        public String getLevelCn() {
            return levelCn;
        }

        public void setLevelCn(String levelCn) {
            this.levelCn = levelCn;
        }

        public String getGraphicConsultationStatus() {
            return graphicConsultationStatus;
        }

        public void setGraphicConsultationStatus(String graphicConsultationStatus) {
            this.graphicConsultationStatus = graphicConsultationStatus;
        }

        public String getVideoSeeStatus() {
            return videoSeeStatus;
        }

        public void setVideoSeeStatus(String videoSeeStatus) {
            this.videoSeeStatus = videoSeeStatus;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public String getSectionName() {
            return sectionName;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getGoodAspects() {
            return goodAspects;
        }

        public void setGoodAspects(String goodAspects) {
            this.goodAspects = goodAspects;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getDisplayImage() {
            return displayImage;
        }

        public void setDisplayImage(String displayImage) {
            this.displayImage = displayImage;
        }
    }

    /**
     * 基于用药授权对闪速问诊限制
     */
    private void checkDrugAuthority() {
        // 发送请求的方法
        sendRequest("/api/video_interrogation/getDrugAuthority", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String result) {
                // Handles the drug-authority answer for a rapid consult. The request is sent only
                // after the login check in onConsultMenuClick has passed.
                dismissProgressDialog();
                if (isNotAdded()) {
                    return;
                }

                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(result);
                if (response.result) {
                    // Success with no data element ends silently, with no notice and no
                    // navigation.
                    if (response.data == null) {
                        return;
                    }

                    AuthorityDrug authorityDrug = (AuthorityDrug) new BaseRequest().parseElement(response.data, AuthorityDrug.class);
                    if (authorityDrug != null) {
                        // A non-true isDrug shows the server-supplied notice instead of starting
                        // the consult.
                        if (CommonUtils.isNotTrueValue(authorityDrug.getIsDrug())) {
                            showDrugNotice(authorityDrug);
                        } else {
                            // Uses the cached help-words service for the title, unlike
                            // showProgressDialog, which reloads it. Both paths open
                            // ApplyServiceActivity with request code 3012.
                            String title = new HelpWordsLoader().getCachedService().getIndexVideoInterrogation().getTitle();
                            ApplyServiceActivity.startFromActivity(getActivity(), title, 3012, null, null);
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * 弹出用药权限提示框
     */
    private void showDrugNotice(final AuthorityDrug authorityDrug) {
        // All dialog texts come from the AuthorityDrug response. The positive button opens the VIP
        // mall and the negative one only dismisses.
        new AlertDialog.Builder(getActivity()).setTitle(authorityDrug.getNoticeTitle())
                .setMessage(authorityDrug.getNoticeContent())
                .setPositiveButton(authorityDrug.getNoticeMemberMallButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mintent = new Intent(getActivity(), VipMallActivity.class);
                        startActivity(mintent);
                    }
                })
                .setNegativeButton(authorityDrug.getNoticeCancelButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void loadConsultMenu() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {

                // Skips the update when the fragment is detached or the service could not be
                // loaded, leaving the layout's default menu and an empty consultMenu.
                if (isNotAdded() || dailPurchasingService == null) {
                    return;
                }

                // Assigned before the size check, so a list with fewer than four entries still
                // replaces consultMenu even though the slots stay unfilled.
                consultMenu = dailPurchasingService.getConsultMenu();
                if (consultMenu == null || consultMenu.size() < 4) {
                    return;
                }
                menuTitle1.setText(consultMenu.get(0).getTitle());
                menuTitle2.setText(consultMenu.get(1).getTitle());
                menuTitle3.setText(consultMenu.get(2).getTitle());
                menuTitle4.setText(consultMenu.get(3).getTitle());

                // The same placeholder drawable is given for both image arguments of loadImage.
                int loadingImage = R.drawable.ico_shouyemoren;
                new BaseRequest().loadImage(MyApplication.getAppContext(), consultMenu.get(0).getIconUrl(), menuIcon1, loadingImage, loadingImage);
                new BaseRequest().loadImage(MyApplication.getAppContext(), consultMenu.get(1).getIconUrl(), menuIcon2, loadingImage, loadingImage);
                new BaseRequest().loadImage(MyApplication.getAppContext(), consultMenu.get(2).getIconUrl(), menuIcon3, loadingImage, loadingImage);
                new BaseRequest().loadImage(MyApplication.getAppContext(), consultMenu.get(3).getIconUrl(), menuIcon4, loadingImage, loadingImage);
                // The phone number is appended to a fixed "客服：" prefix.
                servicePhoneText.setText("客服：" + dailPurchasingService.getServiceTelNo());
            }
        });
    }

}
