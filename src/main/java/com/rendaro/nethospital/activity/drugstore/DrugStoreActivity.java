/*
 * Runs a pharmacy home screen: a list of medicine categories below a header holding search,
 * disease lookup, online consult, video consult, a carousel and customer-service contacts.
 * onCreate starts three independent loads. Help words fill the header titles, the service contact,
 * and the URL and entries that header clicks use. The carousel is first drawn from a preference
 * cache and then refreshed from the network through this activity's own onParseHttpResponse.
 * Categories are appended to the list adapter, and the cart badge is refreshed in every onResume.
 * Header clicks that run before their data has loaded either do nothing or pass null along,
 * because only those callbacks fill the fields they read.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.vipmall.VipMallActivity;
import com.rendaro.nethospital.adapter.CategoryMedicineAdapter;
import com.rendaro.nethospital.data.AuthorityDrug;
import com.rendaro.nethospital.data.BaseSlideShow;
import com.rendaro.nethospital.data.CarouselPhoto;
import com.rendaro.nethospital.data.CategoryMedicine;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.IndexInterrogation;
import com.rendaro.nethospital.data.IndexVideoInterrogation;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ResultCallback;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.view.SlideShowView;
import com.rendaro.nethospital.view.BadgeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DrugStoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SlideShowView.ItemClickListener {
    private ImageView cartImageView;
    /**
     * Badge drawn over the cart icon; it shows the server count, capped at "99+".
     */
    private BadgeView cartCountView;
    private TextView searchTextView;//标题含义搜索跳转到搜索药品的页面
    private LinearLayout diseaseLayout;
    private LinearLayout consultLayout;//在线问诊
    private LinearLayout videoLayout;//视频问诊
    private SlideShowView slideShow;//药品广告轮播图
    private ListView drugListView;
    private CategoryMedicineAdapter categoryAdapter;
    private List<CategoryMedicine> categories;
    /**用于记录老数据**/
    private String contentJson;
    private String searchWithIllnessUrl;
    private IndexInterrogation indexInterrogation;
    private IndexVideoInterrogation indexVideoInterrogation;
    /**
     * The number actually dialled, kept apart from the displayed text in servicePhoneText; it is
     * null until the help words arrive.
     */
    private String servicePhoneNumber;
    private TextView servicePhoneText;
    private TextView serviceTimeText;
    private TextView tagSearchText;
    private TextView interrogationText;
    private TextView videoInterrogationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drug_store);
        super.onCreate(savedInstanceState);
        // initData sets an adapter on drugListView, so initViews must have assigned that field
        // before this call.
        initData();
    }

    @Override
    protected void initViews() {
        // Header widgets are looked up in this inflated view, while the cart icon, service contact
        // and list come from the activity layout.
        View headView = View.inflate(this, R.layout.drug_store_head, null);
        servicePhoneText = (TextView) findViewById(R.id.tv_kefu_phone);
        serviceTimeText = (TextView)findViewById(R.id.tv_kefu_time);
        cartImageView = (ImageView) findViewById(R.id.iv_title_bar_right_bus);
        cartImageView.setVisibility(View.VISIBLE);
        cartCountView = new BadgeView(this, cartImageView);
        cartCountView.setTextSize(12);

        //head view
        videoLayout = (LinearLayout) headView.findViewById(R.id.ll_video);//视频问诊
        searchTextView = (TextView) headView.findViewById(R.id.tv_title_bar_serach);//标题搜索
        diseaseLayout = (LinearLayout) headView.findViewById(R.id.ll_disease);
        consultLayout = (LinearLayout) headView.findViewById(R.id.ll_consult);//在线问诊
        slideShow = (SlideShowView) headView.findViewById(R.id.sv_drug_photo);//轮播图
        tagSearchText=(TextView)headView.findViewById(R.id.tv_bingli);
        interrogationText=(TextView)headView.findViewById(R.id.tv_chufang);
        videoInterrogationText=(TextView)headView.findViewById(R.id.tv_video);
        drugListView = (ListView) findViewById(R.id.lv_drug_list);//分类
        // As a non-selectable header it takes list position 0, which onItemClick compensates for.
        drugListView.addHeaderView(headView, null, false);

        cartImageView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        diseaseLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        slideShow.setOnItemClickListener(this);
        drugListView.setOnItemClickListener(this);
        servicePhoneText.setOnClickListener(this);
    }


    private void initData(){
        setBackButtonVisible(true);
        loadHelpWords();
        loadCarousel();
        loadCategories();
        // categories and its adapter are created after loadCategories has been started; that
        // callback fills them, so it must not run before this method returns.
        categories = new ArrayList<CategoryMedicine>();
        categoryAdapter = new CategoryMedicineAdapter(this, categories);
        drugListView.setAdapter(categoryAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCartCount();
    }

    private void refreshCartCount() {
        AppApi.fetchShoppingCartNum(new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // An empty result hides the badge and clears its text.
                if(TextUtils.isEmpty(result)){
                    cartCountView.setText(null);
                    cartCountView.hide();
                }else {
                    int count = 0;
                    try {
                        // Text that is not a number leaves count at 0 and is shown as received;
                        // for example, "120" becomes "99+", while "abc" is shown unchanged.
                        count = Integer.parseInt(result);
                    }catch (NumberFormatException e){
                    }
                    if (count > 99) {
                        result = "99+";
                    }

                    cartCountView.setText(result);
                    cartCountView.show();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.tv_kefu_phone:
                AppUtils.callCustomerService(this, servicePhoneNumber);
                break;
            case R.id.iv_title_bar_right_bus:
                intent = new Intent(this, ShoppingCartActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_title_bar_serach:
                intent = new Intent(this, SearchDrugListActivity.class);
                intent.putExtra("from", 102);
                startActivity(intent);
                break;

            case R.id.ll_video:
                //进入视频问诊
                if(MyApplication.checkLogin(true)) {
                    checkVideoAuthority();
                }
                break;
            case R.id.ll_disease:
                CommonWebviewActivity.start(this, searchWithIllnessUrl);
                break;
            case R.id.ll_consult:
                // Without a login, or before the help words have supplied indexInterrogation, the
                // consult screen is not opened.
                if(MyApplication.checkLogin(true) && indexInterrogation != null){
                    ApplyServiceActivity.startWithSource(this, indexInterrogation.getTitle(), 3011, "1");
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick2(BaseSlideShow item) {
        if(item == null){
            return;
        }
        // Only CarouselPhoto items react to taps; other slide types are ignored.
        if(item instanceof CarouselPhoto){
            ((CarouselPhoto)item).handleClickEvent(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header shifts positions by one, so a tap on the first category arrives as position 1
        // and reads categories.get(0).
        SearchDrugListActivity.start(this, 100, categories.get(position - 1).getCategoryName(), categories.get(position - 1).getCategoryId());
    }

    private void loadHelpWords(){
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWordsMenu) {
                if(helpWordsMenu == null){
                    return;
                }
                searchWithIllnessUrl = helpWordsMenu.getSearchWithIllnessUrl();
                indexInterrogation=helpWordsMenu.getIndexInterrogation();
                indexVideoInterrogation=helpWordsMenu.getIndexVideoInterrogation();
                String storeTitle = helpWordsMenu.getIndexPharmacyTitle();
                String phoneText=helpWordsMenu.getServiceTelNo();
                String timeText=helpWordsMenu.getWorkTime();
                servicePhoneNumber = helpWordsMenu.getServiceDialTelNo();
                String tagSearchText=helpWordsMenu.getIndexPharmacy().getTagSearchTitle();
                String interrogationText=helpWordsMenu.getIndexPharmacy().getInterrogationTitle();
                String videoInterrogationTitle=helpWordsMenu.getIndexPharmacy().getVideoInterrogationTitle();

                // The locals shadow the view fields of the same names, so the fields are reached
                // through DrugStoreActivity.this; an empty server text keeps the layout's default.
                if(!TextUtils.isEmpty(tagSearchText)){
                    DrugStoreActivity.this.tagSearchText.setText(tagSearchText);
                }
                if(!TextUtils.isEmpty(interrogationText)){
                    DrugStoreActivity.this.interrogationText.setText(interrogationText);
                }
                if(!TextUtils.isEmpty(videoInterrogationTitle)){
                    DrugStoreActivity.this.videoInterrogationText.setText(videoInterrogationTitle);
                }
                if(!TextUtils.isEmpty(phoneText)){
                    DrugStoreActivity.this.servicePhoneText.setText(phoneText);
                }
                if(!TextUtils.isEmpty(timeText)){
                    DrugStoreActivity.this.serviceTimeText.setText(timeText);
                }
                if(!TextUtils.isEmpty(storeTitle)){
                    DrugStoreActivity.this.setTitleText(storeTitle);
                }
            }
        });
    }


    private void loadCarousel() {
        // This local shadows the field; with no cache the default "" comes back, and showCarousel
        // ignores it.
        String contentJson = PreferenceHelper.getPreferences().getString("KEY_LUNBO_DRUG_CONTENT_JSON_2_0", "");
        //展示缓存数据
        {
            LogUtil.logWarning("--old contentJson=" + contentJson);
            // The cached JSON is shown first, so the carousel appears before the network reply.
            showCarousel(contentJson);
        }
        //加载网络轮播图数据
        {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("source", "1");
            // Passing this as the listener routes the reply to onParseHttpResponse below.
            sendLegacyRequestWithLoading("/api/index_app/Lunbo", params, this, false);
        }
    }

    @Override
    public void onParseHttpResponse(String source) {
        super.onParseHttpResponse(source);

        BaseRequest request = new BaseRequest();
        HttpRequestResponse response = request.parseResponse(source);
        if (response.result && response.data != null) {
            // Concatenating with "" turns the data element back into JSON text, the same form that
            // is stored in the cache.
            String contentJson = response.data + "";
            showCarousel(contentJson);
        }
    }

    private void showCarousel(String contentJson) {
        LogUtil.logWarning("--show contentJson" + contentJson);
        // An empty payload, or one identical to the last one shown, is skipped. Example: the cache
        // holds X, so X is shown and remembered; the network then returns X, and nothing is
        // redrawn or saved.
        if (!TextUtils.isEmpty(contentJson) && !TextUtils.equals(this.contentJson,contentJson)) {
            this.contentJson = contentJson;
            BaseRequest request = new BaseRequest();
            Type type=new TypeToken<List<CarouselPhoto>>(){}.getType();

            List<CarouselPhoto> photos = (List<CarouselPhoto>) request.parseJson(contentJson,type);
            slideShow.setVisibility(View.VISIBLE);
            slideShow.setData(photos);
            LogUtil.logWarning("--save contentJson");
            // Saving the new JSON makes it the cached carousel that is shown first on the next
            // visit.
            PreferenceHelper.setString("KEY_LUNBO_DRUG_CONTENT_JSON_2_0", contentJson);
        }
    }

    private void checkVideoAuthority() {
        sendLegacyRequestWithLoading("/api/video_interrogation/getDrugAuthority", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String source) {
                // The loading indicator is dismissed before parsing, so it also closes on a failed
                // reply, which shows nothing else.
                dismissLoading();

                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(source);
                if (response.result && response.data != null) {
                    AuthorityDrug tmp = (AuthorityDrug) request.parseElement(response.data, AuthorityDrug.class);
                    if (tmp != null) {
                        // Only "1" grants video consult; any other value, including null, opens
                        // the notice dialog.
                        if ("1".equals(tmp.getIsDrug())) {
                            // 可以使用视频问诊
                            if (indexVideoInterrogation != null) {
                                // If the help words have not supplied indexVideoInterrogation, an
                                // authorized user is not taken anywhere.
                                ApplyServiceActivity.startWithDoctorTeam(DrugStoreActivity.this, indexVideoInterrogation.getTitle(), 3012, null, null);
                            }
                        } else {
                            // 提示不能使用视频问诊（需要跳转到VIP商城）
                            showAuthorityNotice(tmp);
                        }
                    }
                }
            }
        }, true);
    }

    private void showAuthorityNotice(AuthorityDrug authority) {
        // The title, message and both button labels come from the server's AuthorityDrug; the
        // positive button opens the VIP mall.
        new AlertDialog.Builder(this).setTitle(authority.getNoticeTitle()).setMessage(authority.getNoticeContent())
                .setPositiveButton(authority.getNoticeMemberMallButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(DrugStoreActivity.this, VipMallActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(authority.getNoticeCancelButton(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public void loadCategories() {
        // Each successful reply appends its entries to categories rather than replacing them.
        sendLegacyRequestWithLoadingDialog("/api/pharmacy/getCategoryMedicineList", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String source) {
                dismissLoading();

                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(source);

                if (response.result && response.data != null) {
                    // getAsJsonObject throws IllegalStateException when data is not a JSON object;
                    // a reply without a "list" key leaves the list unchanged.
                    JsonObject jsonObject = response.data.getAsJsonObject();
                    if (jsonObject != null && jsonObject.has("list")) {
                        @SuppressWarnings("unchecked")
                        List<CategoryMedicine> tmp = (List<CategoryMedicine>) request.parseElement(jsonObject.get("list"), new TypeToken<List<CategoryMedicine>>() {
                        }.getType());
                        // A null or empty parse result leaves the list and adapter untouched.
                        if (tmp != null && !tmp.isEmpty()) {
                            categories.addAll(tmp);
                            categoryAdapter.notifyDataSetChanged();

                        }
                    }
                }

            }
        });
    }

}
