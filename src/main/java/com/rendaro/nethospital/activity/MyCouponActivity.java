package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.CouponAdapter;
import com.rendaro.nethospital.data.Coupon;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.data.SendContent;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的现金券页面
 */
public class MyCouponActivity extends BaseActivity implements
        View.OnClickListener, PlatformActionListener {

    private int listPage = 0;
    private int historyPage = 0;

    private List<Coupon> myCoupons;
    private List<Coupon> historyCoupons;
    private CouponAdapter myCouponAdapter;
    private CouponAdapter historyCouponAdapter;

    private int currentTab;

    private View tab1Divider;
    private View tab2Divider;

    private ImageView listNoDataImage;
    private ImageView historyNoDataImage;

    private EditText bandEditText;

    private View listLayout;
    private View historyLayout;

    private PullToRefreshListView couponListView;
    private PullToRefreshListView historyListView;

    private String nickname;    //用户昵称
    private DialogHelper nicknameDialog;    //修改用户昵称

    private long lastShareTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mycoupon);
        super.onCreate(savedInstanceState);
        switchTab(1);
        initData();
    }


    private void initData() {
        String nickname = PreferenceHelper.getPreferences().getString(
                "key_user_nickname", "");
        this.nickname = nickname;
        nicknameDialog = new DialogHelper();
        myCoupons = new ArrayList<Coupon>();
        historyCoupons = new ArrayList<Coupon>();
        myCouponAdapter = new CouponAdapter(this, myCoupons, CouponAdapter.CouponType.MyCoupon);
        historyCouponAdapter = new CouponAdapter(this, historyCoupons, CouponAdapter.CouponType.HistoryCoupon);
        couponListView.setAdapter(myCouponAdapter);
        historyListView.setAdapter(historyCouponAdapter);
        refreshAll();
    }

    @Override
    protected void initViews() {

        setTitle("我的现金券");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        findViewById(R.id.ll_fragment_videointerrogation_tab1)
                .setOnClickListener(this);
        findViewById(R.id.ll_fragment_videointerrogation_tab2)
                .setOnClickListener(this);
        tab1Divider = findViewById(R.id.view_fragment_videointerrogation_tab1_divider);
        tab2Divider = findViewById(R.id.view_fragment_videointerrogation_tab2_divider);
        listNoDataImage = (ImageView) findViewById(R.id.iv_mycoupon_list_nodata);
        historyNoDataImage = (ImageView) findViewById(R.id.iv_mycoupon_history_nodata);
        bandEditText = (EditText) findViewById(R.id.et_mycoupon_band);
        findViewById(R.id.bt_mycoupon_band).setOnClickListener(this);
        listLayout = findViewById(R.id.ll_mycoupon_list);
        historyLayout = findViewById(R.id.ll_mycoupon_history);
        couponListView = (PullToRefreshListView) findViewById(R.id.lv_mycoupon_list);
        historyListView = (PullToRefreshListView) findViewById(R.id.lv_mycoupon_history);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final Coupon coupon = (Coupon) parent.getItemAtPosition(position);
                onCouponClick(coupon);
            }

        });
        couponListView.setMode(PullToRefreshBase.Mode.BOTH);
        historyListView.setMode(PullToRefreshBase.Mode.BOTH);
        couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
                loadCouponList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                loadCouponList(false);
            }
        });

        historyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
                loadHistoryCoupons(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                loadHistoryCoupons(false);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (nicknameDialog != null) {
            nicknameDialog.dismissAllDialogs();
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        switch (v.getId()) {
            case R.id.ll_fragment_videointerrogation_tab1:
                switchTab(1);
                break;
            case R.id.ll_fragment_videointerrogation_tab2:
                switchTab(2);
                break;
            case R.id.bt_mycoupon_band:
                bindCoupon(this, bandEditText, new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String response) {
                        loadCouponList(true);
                    }
                });
                break;
        }
    }

    private void loadCouponList(final boolean reset) {
        if (reset) {
            listPage = 0;
            myCoupons.clear();
            myCouponAdapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", "0");
        params.put("page", String.valueOf(listPage + 1));
        params.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoading("/api/coupon/getCouponList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                couponListView.onRefreshComplete();
                final BaseRequest parser = new BaseRequest();
                HttpRequestResponse body = parser.parseResponse(response);
                if (body.result && body.data != null) {
                    JsonObject jsonObj = body.data.getAsJsonObject();
                    if (jsonObj != null) {
                        //获取优惠券数据
                        if (jsonObj.has("list")) {
                            Type type = new TypeToken<List<Coupon>>() {
                            }.getType();
                            final List<Coupon> coupons = new Gson().fromJson(jsonObj.get("list"), type);
                            if (reset) {    //刷新
                                listPage = 0;
                                myCoupons.clear();
                            }
                            //添加返回的优惠券数据
                            if (coupons != null && !coupons.isEmpty()) {
                                listPage++;
                                myCoupons.addAll(coupons);
                                myCouponAdapter.notifyDataSetChanged();
                            }
                            //显示无数据状态
                            if (myCoupons.isEmpty()) {
                                couponListView.setVisibility(View.GONE);
                                listNoDataImage.setVisibility(View.VISIBLE);
                            } else {
                                couponListView.setVisibility(View.VISIBLE);
                                listNoDataImage.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }, false);
    }

    private void loadHistoryCoupons(final boolean reset) {
        if (reset) {
            historyPage = 0;
            historyCoupons.clear();
            historyCouponAdapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", "1");
        params.put("page", String.valueOf(historyPage + 1));
        params.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoading("/api/coupon/getCouponList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                historyListView.onRefreshComplete();
                final BaseRequest parser = new BaseRequest();
                HttpRequestResponse body = parser.parseResponse(response);
                if (body.result && body.data != null) {
                    JsonObject jsonObj = body.data.getAsJsonObject();
                    if (jsonObj != null) {
                        if (jsonObj.has("list")) {
                            Type type = new TypeToken<List<Coupon>>() {
                            }.getType();
                            final List<Coupon> coupons = new Gson().fromJson(jsonObj.get("list"), type);
                            if (reset) {   //刷新
                                historyPage = 0;
                                historyCoupons.clear();
                            }
                            if (coupons != null && !coupons.isEmpty()) {
                                historyPage++;
                                historyCoupons.addAll(coupons);
                                historyCouponAdapter.notifyDataSetChanged();
                            }
                            if (historyCoupons.isEmpty()) {
                                historyListView.setVisibility(View.GONE);
                                historyNoDataImage.setVisibility(View.VISIBLE);
                            } else {
                                historyListView.setVisibility(View.VISIBLE);
                                historyNoDataImage.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }, false);

    }

    private void switchTab(int tab) {
        if (tab != currentTab) {
            currentTab = tab;
            tab1Divider.setVisibility(View.GONE);
            tab2Divider.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);

            switch (tab) {
                case 1:
                    tab1Divider.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tab2Divider.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 赠送现金券
     *
     * @param coupon 所需赠送的现金券
     */
    public void onCouponClick(final Coupon coupon) {
        //判断是否已设置昵称
        if (TextUtils.isEmpty(nickname)) {
            ensureNickname(nickname, coupon);
            return;
        }

        //判断距离上次点击的时间是否小于1秒
        long now = System.currentTimeMillis();
        if (now - lastShareTime < 1000) {
            return;
        }
        lastShareTime = now;

        Map<String, Object> params = new HashMap<>();
        params.put("couponCode", coupon.getCouponCode());
        sendLegacyRequestWithLoadingDialog("/api/coupon/getSendContent", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                final BaseRequest parser = new BaseRequest();
                HttpRequestResponse body = parser.parseResponse(response);
                if (body.result && body.data != null) {
                    JsonObject jsonObj = body.data.getAsJsonObject();
                    if (jsonObj != null) {
                        showLoading();
                        final SendContent content = new Gson().fromJson(jsonObj,
                                SendContent.class);
                        showShareDialog(coupon, content);
                        dismissLoading();
                    }
                }
            }
        });
    }

    /**
     * 显示设置昵称对话框，保存昵称
     *
     * @param nickname 当前昵称
     * @param coupon   赠送的现金券
     */
    private void ensureNickname(final String nickname, final Coupon coupon) {
        nicknameDialog.showEditNameDialog(this, nickname, new DialogHelper.NameListener() {
            @Override
            public void onNameEntered(final String nickname) {
                //保存昵称
                setNicknameAndShare(nickname, coupon);
            }
        });
    }

    /**
     * 保存昵称，发送赠送消息
     *
     * @param nickname 设置的昵称
     * @param coupon   赠送的现金券
     */
    private void setNicknameAndShare(final String nickname, final Coupon coupon) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        sendLegacyRequestWithLoadingDialog("/api/user_passport/setNickName", params,
                new HttpParseListener() {

                    @Override
                    public void onParseHttpResponse(String response) {
                        dismissLoading();
                        final BaseRequest parser = new BaseRequest();
                        HttpRequestResponse data = parser.parseResponse(response);
                        if (data.result) {
                            PreferenceHelper.setString("key_user_nickname", nickname);
                            MyCouponActivity.this.nickname = nickname;
                            //发送赠送信息
                            onCouponClick(coupon);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新数据
        if (Activity.RESULT_OK == resultCode && requestCode == 123) {
            refreshAll();
        }
    }

    private void refreshAll() {
        loadCouponList(true);
        loadHistoryCoupons(true);
    }


    /**
     * 显示赠送对话框
     *
     * @param coupon  赠送的优惠券
     * @param content 赠送的内容
     */
    private void showShareDialog(final Coupon coupon, final SendContent content) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        //设置通用数据
        oks.setTitle(content.getTitle1());
        oks.setTitleUrl(content.getUrl());
        oks.setText(content.getContent1());
        oks.setUrl(content.getUrl());
        oks.setImageUrl("http://patientapi.shoujikanbing.com/images/nethosiptallogshare.jpg");

        oks.setSilent(true);

        //设置自定义平台分享
        oks.setCustomerLogo(
                BitmapFactory.decodeResource(getResources(), R.drawable.ico_dianhua),
                BitmapFactory.decodeResource(getResources(), R.drawable.ico_dianhua),
                "手机号",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                PhoneGiveActivity.class);
                        intent.putExtra("couponCode", coupon.getCouponCode());
                        startActivityForResult(intent, 123);
                    }
                });

        oks.setCallback(this);
        //针对不同平台，设置不同的分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String name = platform.getName();
                if ("SinaWeibo".equals(name)) {    //新浪微博
                    paramsToShare.setText(content.getContent1() + content.getUrl());
                }
                //赠送成功回调
                sendCouponRequest(coupon.getCouponCode());
            }

        });

        if (!AppUtils.isAppEnabled(getApplicationContext(), "com.tencent.mm")) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
        }
        if (!AppUtils.isAppEnabled(getApplicationContext(), "com.tencent.mobileqq")) {
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(QQ.NAME);
        }
        oks.addHiddenPlatform("ShortMessage");
        // 启动分享GUI
        oks.show(MyCouponActivity.this);

    }

    private void sendCouponRequest(final String couponCode) {
        com.rendaro.nethospital.util.LogController.logMessage("赠送成功2\t" + couponCode);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("couponCode", couponCode);
        params.put("nickname", nickname);
        sendLegacyRequestWithLoadingDialog("/api/coupon/sendCoupon", params,
                new HttpParseListener() {

                    @Override
                    public void onParseHttpResponse(String response) {
                        com.rendaro.nethospital.util.LogController.logMessage("赠送成功3\t");
                        dismissLoading();
                        final BaseRequest parser = new BaseRequest();
                        HttpRequestResponse data = parser.parseResponse(response);
                        if (data.result) {
                            com.rendaro.nethospital.util.LogController.logMessage("赠送成功4\t");
                            //刷新数据
                            refreshAll();
                        }
                    }
                });
    }

    public static void bindCoupon(
            final BaseActivity activity,
            final TextView textView,
            final HttpParseListener listener) {
        final String couponCode = textView.getText().toString().trim();
        if (TextUtils.isEmpty(couponCode)) {
            ToastUtil.showToast("请输入现金券码");
        } else {
            //绑定现金券
            Map<String, Object> params = new HashMap<>();
            params.put("couponCode", couponCode);
            activity.sendLegacyRequestWithLoadingDialog("/api/coupon/bindCoupon", params, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String response) {
                    activity.dismissLoading();
                    final BaseRequest parser = new BaseRequest();
                    HttpRequestResponse body = parser.parseResponse(response);
                    if (body.result && body.data != null) {
                        JsonObject jsonObj = body.data.getAsJsonObject();
                        if (jsonObj != null) {
                            textView.setText("");
                            ToastUtil.showToast("绑定成功！");
                            listener.onParseHttpResponse(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onComplete(Platform plat, final int action,
                           HashMap<String, Object> hashMap) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MyCouponActivity.this, "发送成功",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onError(Platform plat, final int action, Throwable t) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MyCouponActivity.this, "发送失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform plat, final int action) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MyCouponActivity.this, "取消了发送",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
