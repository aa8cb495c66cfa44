/*
 * Builds the member mall home screen with one tab per product category. initData creates the
 * channels list and requests "/api/product/getProductCategoryList". The response callback fills
 * channels and calls setupTabs, which makes a VipMallFragment for each category and connects a
 * NoScrollViewPager to the TabLayout. The title is loaded separately through HelpWordsLoader and
 * set whenever it arrives.
 */
package com.rendaro.nethospital.activity.vipmall;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.FragmentAdapter;
import com.rendaro.nethospital.data.Channel;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.fragment.VipMallFragment;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：会员商城首页
 *
 */
@Deprecated
public class VipMallActivity extends BaseActivity {

    /**
     * Index i describes both the tab and the fragment at that index, and FragmentAdapter reads
     * page titles from this same list, so the order must not change after setupTabs.
     */
    private List<Channel> channels;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_mall2);
        super.onCreate(savedInstanceState);
        // The category request's callback uses viewPager, which initViews assigns, so initViews must
        // have run first.
        initData();
    }

    private void initData() {
        // loadCategories is called only here, right after the list is created, so the list holds
        // the categories of a single response.
        channels = new ArrayList<>();
        loadCategories();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        loadTitle();

        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
    }

    private void loadCategories() {
        sendLegacyRequestWithLoadingDialog("/api/product/getProductCategoryList", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse baseResponse = request.parseResponse(response);
                // A failed response, missing data or a missing "list" leaves the screen without
                // tabs, and no retry is made.
                if (!baseResponse.result) {
                    return;
                }
                if (null == baseResponse.data) {
                    return;
                }
                JsonObject object = baseResponse.data.getAsJsonObject();
                if (null == object || null == object.get("list")) {
                    return;
                }
                List<Channel> list = (List<Channel>) new BaseRequest().parseElement(
                        baseResponse.data.getAsJsonObject().get("list"),
                        new TypeToken<List<Channel>>() {
                        }.getType());
                channels.addAll(list);
                setupTabs();
            }
        });
    }

    /**
     * For each category i, a tab with its name and a fragment with its categoryId are made, so
     * three categories give three tabs and three pages.
     */
    private void setupTabs() {
        List<Fragment> fragments = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (int i = 0; i < channels.size(); i++) {
            Channel tabName = channels.get(i);
            tabLayout.addTab(tabLayout.newTab().setText(tabName.getCategoryName()));
            VipMallFragment fragment = new VipMallFragment();
            fragment.setCategoryId(channels.get(i).getCategoryId());
            fragments.add(fragment);
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, channels);
        viewPager.setAdapter(adapter);
        // setupWithViewPager and setTabsFromPagerAdapter fill the tabs from the adapter's page
        // titles, which come from the same channels, so the names still match the tabs added in
        // the loop.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    /**
     * 加载会员商场title
     */
    private void loadTitle() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                // A null result leaves the title unchanged.
                if (null != helpWords) {
                    String title = helpWords.getIndexmembermalltitle();
                    setTitleText(title);
                }
            }
        });
    }
}
