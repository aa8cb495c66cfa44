/*
 * Lists drugstore search results in one of four DrugFragment instances, one per sort mode;
 * showFragment swaps the right one into fragment_container under a sort bar (default, price, new)
 * and a tag filter button. The "from" extra chooses how the screen starts: it either shows
 * category results at once, or opens SearchActivity first and shows results for the keyword
 * returned through onActivityResult. The categoryId, tagId, keyword and sortOrder fields are
 * handed to the fragment on every switch, while currentIndex and a 300 ms switching lock guard the
 * default and new buttons. The filter button loads tags from the server into a DrugFilterPopup,
 * and a chosen tag reloads the current fragment. The cart badge is refreshed on each resume.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.SearchActivity;
import com.rendaro.nethospital.data.DrugTag;
import com.rendaro.nethospital.data.MedicalTags;
import com.rendaro.nethospital.fragment.DrugFragment;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.ResultCallback;
import com.rendaro.nethospital.view.BadgeView;
import com.rendaro.nethospital.view.DrugFilterPopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果
 */
@Deprecated
public class SearchDrugListActivity extends BaseActivity implements
        View.OnClickListener, DrugFragment.EmptyStateListener,
        DrugFilterPopup.OnDrugSelectedListener {

    private TextView titleView; // 标题
    private ImageView backButton, cartButton; // 左侧返回和购物车按钮
    private BadgeView cartBadge; // 购物车的数量提示

    /**
     * Shows the current keyword in the search box; it is set from the intent in the 104 case and
     * from the search result in onActivityResult.
     */
    public TextView searchText; // 搜索的关键词

    public LinearLayout filterLayout; // 过滤区

    private RelativeLayout searchBox; // 搜索框

    // 顶部排序工具条的布局,文字和指示条
    private RelativeLayout defaultSortLayout, priceSortLayout, newSortLayout,
            filterButtonLayout;
    private TextView defaultSortText, priceSortText, newSortText, filterText;
    private View defaultSortIndicator, priceSortIndicator, newSortIndicator,
            filterIndicator;

    // 不同的显示类型
    private FragmentManager fragmentManager;
    private DrugFragment fragmentDefault, fragmentPriceAsc, fragmentPriceDesc,
            fragmentNew;

    /**
     * Used as the anchor view when the tag popup is toggled in showTags.
     */
    private View mainView; // 当前activity的根view,筛选弹框依附于它显示

    /**
     * Index into fragments, written by showFragment. The 104 and search-result paths also reset it
     * to 0 just before calling showFragment.
     */
    private int currentIndex = 0; // 当前显示的fragment索引，0综合，1价格升序，2价格降序，3新品
    /**
     * True for 300 ms after each showFragment; canSwitchTo refuses switches while it is set.
     */
    private boolean switching = false; // 切换fragment的标识，默认无
    /**
     * 当前的价格排序方式，true 升序，false 降序
     */
    private boolean priceAscending = false;
    /**
     * Sort code handed to the fragments: "0" goes with index 0, "3" with index 1, "2" with index 2
     * and "1" with index 3.
     */
    private String sortOrder = "0";

    /**
     * Indexed directly by currentIndex, so initFragments must keep the add order 0 default, 1
     * price ascending, 2 price descending, 3 new.
     */
    private final List<DrugFragment> fragments = new ArrayList<DrugFragment>();

    private DrugFilterPopup tagFilterView; // tag选择弹框

    /**
     * Defaults to 0 when the extra is missing. That value matches no case in readIntentArgs, so no
     * fragment is shown.
     */
    private int from; // 搜索的入口来源
    /**
     * The "" initializer is overwritten in readIntentArgs by getStringExtra, which returns null
     * when the "tagId" extra is absent; start never sets it.
     */
    private String tagId = ""; // tag
    private String title; // 标题
    private String keyword; // 药品名称等关键字
    private String categoryId; // 药品分类Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_drug_list);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because readIntentArgs uses titleView, searchBox and
        // filterButtonLayout, which initViews must already have assigned.
        readIntentArgs();
    }

    /**
     * The keyword is still null for 100 and 101, so those two cases show category results; they
     * differ only in whether the filter button is visible. Case 102 shows nothing until
     * SearchActivity returns a keyword. Case 104 takes the keyword from the intent and resets the
     * tag and sort state before showing the default fragment.
     */
    private void readIntentArgs() {
        from = getIntent().getIntExtra("from", 0);
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        categoryId = getIntent().getStringExtra("categoryId");
        tagId = getIntent().getStringExtra("tagId");

        switch (from) {
            case 100:
                showFragment(0, categoryId, tagId, keyword, "0");
                filterButtonLayout.setVisibility(View.VISIBLE);
                break;
            case 101:
                showFragment(0, categoryId, tagId, keyword, "0");
                filterButtonLayout.setVisibility(View.GONE);
                break;
            case 102:
                openSearch(from);
                searchBox.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                break;
            case 104:
                tagId = "";
                priceAscending = false;
                sortOrder = "0";
                currentIndex = 0;
                keyword = getIntent().getStringExtra("keyword");
                searchBox.setVisibility(View.VISIBLE);
                searchText.setText(keyword);
                showFragment(currentIndex, categoryId, null, keyword,
                        sortOrder);
                break;
        }
    }

    @Override
    protected void initViews() {
        // Called first so that fragments and fragmentManager exist before readIntentArgs or any
        // click calls showFragment.
        initFragments();
        filterLayout = ((LinearLayout) findViewById(R.id.ll_filter));
        searchText = (TextView) findViewById(R.id.tv_title_bar_serach);
        titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        mainView = findViewById(R.id.main);
        backButton = (ImageView) findViewById(R.id.iv_title_bar_left);
        cartButton = (ImageView) findViewById(R.id.iv_right_shopping_bus);
        cartBadge = new BadgeView(this, cartButton);
        cartBadge.setTextSize(12);
        searchBox = ((RelativeLayout) findViewById(R.id.ib_search));
        defaultSortLayout = (RelativeLayout) findViewById(R.id.rl_moren);
        priceSortLayout = (RelativeLayout) findViewById(R.id.rl_price);
        newSortLayout = (RelativeLayout) findViewById(R.id.rl_new);
        filterButtonLayout = (RelativeLayout) findViewById(R.id.rl_shaixuan);

        defaultSortText = (TextView) findViewById(R.id.tv_moren);
        defaultSortIndicator = findViewById(R.id.view_moren);
        priceSortText = (TextView) findViewById(R.id.tv_price);
        priceSortIndicator = findViewById(R.id.view_price);
        newSortText = (TextView) findViewById(R.id.tv_new);
        newSortIndicator = findViewById(R.id.view_new);
        filterText = (TextView) findViewById(R.id.tv_shaixuan);
        filterIndicator = findViewById(R.id.view_shaixuan);

        defaultSortLayout.setOnClickListener(this);
        priceSortLayout.setOnClickListener(this);
        newSortLayout.setOnClickListener(this);
        filterButtonLayout.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchBox.setOnClickListener(this);
    }

    /**
     * 初始化不同的显示fragment
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        // 综合
        fragmentDefault = new DrugFragment();
        fragments.add(fragmentDefault);
        // 价格升序
        fragmentPriceAsc = new DrugFragment();
        fragments.add(fragmentPriceAsc);

        // 价格降序
        fragmentPriceDesc = new DrugFragment();
        fragments.add(fragmentPriceDesc);
        // 新品
        fragmentNew = new DrugFragment();
        fragments.add(fragmentNew);

        fragmentDefault.setResultListener(this);
        fragmentPriceAsc.setResultListener(this);
        fragmentPriceDesc.setResultListener(this);
        fragmentNew.setResultListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        loadCartCount();
    }

    /**
     * An empty result hides the badge. Otherwise the count is parsed and anything above 99 is
     * capped: "150" becomes "99+", while "7" stays "7". A non-numeric result leaves number at 0,
     * so the raw text is shown unchanged.
     */
    private void loadCartCount() {
        AppApi.fetchShoppingCartNum(new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    cartBadge.setText(null);
                    cartBadge.hide();
                } else {

                    int number = 0;
                    try {
                        number = Integer.parseInt(result);
                    } catch (NumberFormatException e) {

                    }

                    if (number > 99) {
                        result = "99" + "+";
                    }

                    // Cart number label.
                    cartBadge.setText(result);
                    cartBadge.show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            case R.id.ib_search:
                // From code 103 makes openSearch drop the transition animation, so tapping the
                // search box feels like editing in place.
                openSearch(103);
                break;
            case R.id.iv_right_shopping_bus:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.rl_moren:
                // The price direction and sort code are reset even when canSwitchTo then rejects
                // the switch.
                priceAscending = false;
                sortOrder = "0";
                if (!canSwitchTo(0)) {
                    break;
                }
                showFragment(0, categoryId, tagId, keyword, sortOrder);
                break;
            case R.id.rl_price:
                // The price button skips canSwitchTo, so every tap toggles direction and replaces
                // the fragment, even while the lock is on. Starting from false, the first tap uses
                // sortOrder "3" at index 1 and sets ascending; the next tap uses "2" at index 2
                // and clears it.
                if (priceAscending) {
                    sortOrder = "2";
                    priceAscending = false;
                    showFragment(2, categoryId, tagId, keyword, sortOrder);
                } else {
                    sortOrder = "3";
                    priceAscending = true;
                    showFragment(1, categoryId, tagId, keyword, sortOrder);
                }
                break;
            case R.id.rl_new:
                priceAscending = false;
                sortOrder = "1";
                if (!canSwitchTo(3)) {
                    break;
                }

                showFragment(3, categoryId, tagId, keyword, sortOrder);
                break;
            case R.id.rl_shaixuan:
                // Tags are fetched again on every tap; the popup opens only when the response
                // arrives.
                loadFilterTags();
                break;
        }
    }

    /**
     * Refuses while the 300 ms lock is on or when the target is already showing, so repeat taps on
     * the default or new button do nothing.
     */
    public boolean canSwitchTo(int index) {
        return !switching && currentIndex != index;
    }

    /**
     * 开启搜索
     *
     * @param from 搜索的入口来源
     */
    private void openSearch(int from) {
        // Request code 152 is the one onActivityResult checks. The current keyword is passed along
        // so the search page can start from it.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("hint", "搜索药名、疾病、厂家");
        intent.putExtra("keyword", keyword);
        startActivityForResult(intent, 152);
        if (103 == from) {
            overridePendingTransition(0, 0); // 去掉activity切换动画
        }
    }

    /**
     * 切换显示fragment
     *
     * @param index   显示的索引
     * @param tagId   tagId
     * @param sortOrd 排序方式
     */
    public void showFragment(int index, String categoryId, String tagId,
                             String keyword, String sortOrd) {
        // The filters are set on the chosen fragment before the transaction commits, so the
        // fragment has them when it attaches. The same four instances are reused on every switch,
        // so each keeps its own object state between switches.
        currentIndex = index;
        // 切换显示的fragment
        fragments.get(index).setSearchFilters(categoryId, tagId, keyword,
                sortOrd);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragments.get(index));
        transaction.commit();

        // Locks after the commit, so canSwitchTo rejects default and new taps for the next 300 ms.
        lockSwitchBriefly();

        // 还原所有文字及其指示色
        setSortIcon(priceSortText, R.drawable.ico_jiage0);
        setSortStyle(defaultSortText, R.color.drug, defaultSortIndicator, false);
        setSortStyle(priceSortText, R.color.drug, priceSortIndicator, false);
        setSortStyle(newSortText, R.color.drug, newSortIndicator, false);

        // 对应哪个排序按钮，设置对应的样式
        switch (index) {
            case 0:
                setSortStyle(defaultSortText, R.color.default_green,
                        defaultSortIndicator, true);
                break;
            case 1:
            case 2:
                if (priceAscending) {
                    setSortIcon(priceSortText, R.drawable.ico_jiage2);
                } else {
                    setSortIcon(priceSortText, R.drawable.ico_jiage1);
                }
                setSortStyle(priceSortText, R.color.default_green,
                        priceSortIndicator, true);
                break;
            case 3:
                setSortStyle(newSortText, R.color.default_green,
                        newSortIndicator, true);
                break;
        }
    }

    private void setSortStyle(TextView tx, int textColor, View indicator,
                              boolean visible) {
        tx.setTextColor(getResources().getColor(textColor));
        if (visible) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * 锁定短时间切换
     */
    private void lockSwitchBriefly() {
        switching = true;
        // The Handler is bound to the calling thread's looper, here the main thread, so the flag
        // is cleared on the same thread that reads it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switching = false;
            }
        }, 300);
    }

    /**
     * 设置顶部按钮图标
     *
     * @param tx            按钮文字
     * @param drawableResId 图标资源
     */
    private void setSortIcon(TextView tx, int drawableResId) {
        Drawable drawable = getResources().getDrawable(drawableResId);
        // The bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, does not size the drawable itself. The icon is placed to the right of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tx.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 加载筛选tag列表
     */
    public void loadFilterTags() {
        // Only a non-empty category and keyword are sent; the tag and sort order are not. The
        // response comes back to onParseHttpResponse because this activity is passed as the
        // listener.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("categoryId", categoryId);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        sendLegacyRequestWithLoadingDialog("/api/pharmacy/getAllMedicalTags",
                params, this);
    }

    @Override
    public void onParseHttpResponse(String json) {
        super.onParseHttpResponse(json);

        // requestSucceeded and responseData are filled by super.onParseHttpResponse. They must be
        // read only after that call.
        if (requestSucceeded) {
            // Only a JSON object with a "list" field is handled; any other shape is ignored
            // without a message.
            if (responseData.isJsonObject()) {
                JsonObject object = responseData.getAsJsonObject();
                if (object != null && object.has("list")) {
                    BaseRequest request = new BaseRequest();

                    Type type = new TypeToken<List<MedicalTags>>() {
                    }.getType();
                    List<MedicalTags> mTags = (List<MedicalTags>) request.parseElement(
                            object.get("list"), type);

                    LinkedHashMap<String, ArrayList<DrugTag>> data = groupTags(mTags);
                    showTags(data);
                }
            }
        }
    }

    private void showTags(LinkedHashMap<String, ArrayList<DrugTag>> data) {
        // A null or empty map shows nothing. The popup is created once and then reused, receiving
        // fresh data each time with the current tagId highlighted.
        if (data != null && !data.isEmpty()) {

            if (tagFilterView == null) {
                tagFilterView = new DrugFilterPopup(this, this);
            }
            // 设置数据
            tagFilterView.setDrugData(data);
            tagFilterView.setHighlight(tagId);
            tagFilterView.togglePopup(mainView);
        }
    }

    /**
     * 按key分组
     *
     * @param list 数据列表
     * @return 返回分组后的map
     */
    private LinkedHashMap<String, ArrayList<DrugTag>> groupTags(
            List<MedicalTags> list) {
        // LinkedHashMap keeps the server's group order. A repeated key replaces the earlier list
        // but keeps its first position: keys A, B, A give A (second list) then B.
        LinkedHashMap<String, ArrayList<DrugTag>> map = new LinkedHashMap<>();
        for (MedicalTags tags : list) {
            map.put(tags.getKey(), tags.getValue());
        }

        return map;
    }

    @Override
    public void onDrugSelected(int category, int position, DrugTag tag) {
        // Rebuilds the current sort mode with the new tag; when the index is unchanged, the same
        // fragment is replaced into the container. loadDrugList(true) is then requested on it
        // explicitly.
        tagId = tag.getTagId();
        showFragment(currentIndex, categoryId, tagId, keyword, sortOrder);
        // 加载数据
        fragments.get(currentIndex).loadDrugList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 跳转到搜索要对应不同结束返回
        if (requestCode == 152) {
            // A cancelled search also closes this screen, whether it was opened at start (from
            // 102) or through the search box.
            if (resultCode == RESULT_CANCELED) {
                // 直接退出
                finish();
            } else if (resultCode == RESULT_OK) {
                // A new keyword resets the tag, price direction, sort code and index, then shows
                // the default fragment with a null tag. categoryId is kept.
                tagId = "";
                priceAscending = false;
                sortOrder = "0";
                currentIndex = 0;
                keyword = data.getStringExtra("keyword");
                searchText.setText(keyword);
                showFragment(currentIndex, categoryId, null, keyword, sortOrder);

            }
        }

    }

    /**
     * 启动搜索结果列表
     *
     * @param from 来源
     * @param cat  分类ID
     */
    public static void start(Context ctx, int from, String title, String cat) {
        // Title and category are added only when non-empty, and no "keyword" or "tagId" extra is
        // set here.
        Intent intent = new Intent(ctx, SearchDrugListActivity.class);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!TextUtils.isEmpty(cat)) {
            intent.putExtra("categoryId", cat);
        }
        ctx.startActivity(intent);
    }

    @Override
    public void onEmptyChanged(boolean empty) {
        // Hides the sort and filter bar while the shown fragment reports no results.
        if (empty) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }
}
