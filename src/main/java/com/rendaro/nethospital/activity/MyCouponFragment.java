/*
 * Shows a paged, pull-to-refresh list of the user's coupons, either current (type 0) or history
 * (type 1), and shares a coupon when its row is tapped. onCreateView builds the list, and
 * onViewCreated then picks the adapter from the type set earlier with setType and loads page one.
 * Pulling down reloads from page one and pulling up fetches the next page; both also pass the
 * event on to an outside refresh listener. Sharing needs a saved nickname: without one, a dialog
 * collects it, the server stores it, and the share starts again. The share text comes from the
 * server, and picking a platform in the share sheet sends a send-coupon request whose success
 * reloads the list.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.CouponAdapter;
import com.rendaro.nethospital.data.Coupon;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.SendContent;
import com.rendaro.nethospital.fragment.BaseFragment;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also receives share results from the share SDK. Each result shows its toast through
 * runOnUiThread, so it works whichever thread delivers the result.
 */
public class MyCouponFragment extends BaseFragment implements PlatformActionListener {
    private CouponAdapter couponAdapter;
    private PullToRefreshListView listView;
    /**
     * Backing list shared with the adapter. It is cleared on refresh and appended to page by page,
     * so notifyDataSetChanged must follow each change.
     */
    private final List<Coupon> coupons = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It is reset to 1 on refresh and advanced only when a
     * page returns at least one coupon, so an empty page is requested again on the next pull up.
     */
    private int pageIndex = 1;
    /**
     * Sent to the server as the list type: 0 for current coupons and 1 for history. Any other
     * value, including the default -1, leaves setupAdapter without an adapter and nothing is
     * loaded. It must be set before the view is created.
     */
    private int couponType = -1;

    /**
     * Time of the last share request. Taps within 1000 ms of it are ignored.
     */
    private long lastShareTime;

    public void setType(int t) {
        this.couponType = t;
    }

    private View headerView;
    private View noDataView;

    /**
     * Must be called before onCreateView, because initViews adds the header only once, when the
     * list is built.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mycoupon, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdapter();
    }

    protected void initViews(View rootView) {
        noDataView = rootView.findViewById(R.id.iv_mycoupon_list_nodata);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_mycoupon_list);
        if (headerView != null) {
            listView.getRefreshableView().addHeaderView(headerView);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header row. The header row yields null, which
                // the check below skips.
                Coupon coupon = (Coupon) parent.getItemAtPosition(position);
                if (coupon != null) {
                    shareCoupon(coupon);
                }
            }
        });
        // BOTH enables pull down, which reloads, and pull up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCoupons(true);
                if (refreshListener != null) {
                    refreshListener.onPullDownToRefresh(refreshView);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCoupons(false);
                if (refreshListener != null) {
                    refreshListener.onPullUpToRefresh(refreshView);
                }
            }
        });
    }

    private String nickname;
    private DialogHelper nicknameHelper;

    private void setupAdapter() {
        // The nickname is read once here and afterwards changes only through saveNickname. An
        // empty string means no nickname yet, which sends a tap to the nickname dialog.
        nickname = PreferenceHelper.getPreferences().getString("key_user_nickname", "");
        nicknameHelper = new DialogHelper();
        // Types 0 and 1 choose the adapter style. Any other type returns before an adapter is set
        // or any load starts.
        if (couponType == 0) {
            couponAdapter = new CouponAdapter(getContext(), coupons, CouponAdapter.CouponType.MyCoupon);
        } else if (couponType == 1) {
            couponAdapter = new CouponAdapter(
                    getContext(), coupons, CouponAdapter.CouponType.HistoryCoupon);
        } else {
            return;
        }
        listView.setAdapter(couponAdapter);
        // Loads page one through loadCoupons(true).
        showProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // nicknameHelper is created in setupAdapter, so it is null if the view was never set up.
        if (nicknameHelper != null) {
            nicknameHelper.dismissAllDialogs();
        }
    }

    private CouponCountListener countListener;

    public void setCountListener(CouponCountListener countListener) {
        this.countListener = countListener;
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;

    public void setRefreshListener(PullToRefreshBase.OnRefreshListener2<ListView> listener) {
        this.refreshListener = listener;
    }

    /**
     * Requests one page of 10 coupons of couponType. With isRefresh, the list is emptied and shown
     * empty at once, and paging restarts at 1; otherwise the current pageIndex is fetched and
     * appended. For example, after two non-empty pages pageIndex is 3, so a pull up asks for page
     * 3.
     */
    private void loadCoupons(boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 1;
            coupons.clear();
            couponAdapter.notifyDataSetChanged();
        }
        Map<String, Object> data = new HashMap<>();
        data.put("type", String.valueOf(couponType));//我的礼券 type = 0; 历史礼券 type = 1;
        data.put("page", String.valueOf(pageIndex));
        data.put("pageSize", String.valueOf(10));

        sendRequest("/api/coupon/getCouponList", data, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                // The pull indicator stops as soon as any response arrives, whether or not it
                // succeeded.
                listView.onRefreshComplete();
                HttpRequestResponse resp = new BaseRequest().parseResponse(response);
                if (resp.result && resp.data != null) {
                    RespGetCouponList getCouponList = (RespGetCouponList) new BaseRequest().parseElement(resp.data,
                            RespGetCouponList.class);
                    if (getCouponList != null) {
                        List<Coupon> couponList = getCouponList.getList();
                        // A missing or empty list leaves both pageIndex and the data unchanged.
                        if (couponList != null && !couponList.isEmpty()) {
                            pageIndex++;
                            coupons.addAll(couponList);
                            couponAdapter.notifyDataSetChanged();
                        }
                        // Only the history list switches to the no-data image when empty. The
                        // current list stays visible even when it has no rows.
                        if (couponType == 1) {
                            if(coupons.isEmpty()) {
                                noDataView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (countListener != null) {
                            // Reports the server's total rather than the number loaded so far. The
                            // flag is true for current coupons.
                            countListener.onCountChanged(getCouponList.getTotalNum(), couponType == 0);
                        }
                    }
                }
            }
        }, false);
    }

    /**
     * Without a nickname, the dialog runs first, and saveNickname calls back here once the name is
     * stored. Otherwise, taps within one second of the last request are dropped. The server then
     * returns the share content for the coupon code, and the share sheet opens.
     */
    private void shareCoupon(final Coupon coupon) {
        if (TextUtils.isEmpty(nickname)) {
            showNicknameDialog(nickname, coupon);
        } else if (System.currentTimeMillis() - lastShareTime >= 1000) {
            lastShareTime = System.currentTimeMillis();
            // 请求分享内容
            Map<String, Object> data = new HashMap<>();
            data.put("couponCode", coupon.getCouponCode());
            sendRequest("/api/coupon/getSendContent", data, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String response) {
                    dismissProgressDialog();
                    HttpRequestResponse resp = new BaseRequest().parseResponse(response);
                    if (resp.result && resp.data != null) {
                        JsonObject json = resp.data.getAsJsonObject();
                        if (json != null) {
                            // Records app activity before the sheet opens. If parsing gives null
                            // content, showShareDialog shows an error toast instead of the sheet.
                            AppApi.saveAppActive(MyApplication.getInstance());
                            SendContent content = (SendContent) new BaseRequest().parseElement(json, SendContent.class);
                            showShareDialog(coupon, content);
                        }
                    }
                }
            });
        }
    }

    private void showNicknameDialog(String defaultValue, final Coupon coupon) {
        nicknameHelper.showEditNameDialog(getActivity(), defaultValue, new DialogHelper.NameListener() {
            @Override
            public void onNameEntered(String name) {
                saveNickname(name, coupon);
            }
        });
    }

    /**
     * On success, the preferences and the field both get the new name before shareCoupon runs
     * again, so the retry passes the nickname check instead of reopening the dialog. A failed save
     * changes nothing and does not share.
     */
    private void saveNickname(final String nickname, final Coupon coupon) {
        Map<String, Object> data = new HashMap<>();
        data.put("nickname", nickname);
        sendRequest("/api/user_passport/setNickName", data, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissProgressDialog();
                HttpRequestResponse resp = new BaseRequest().parseResponse(response);
                if (resp.result) {
                    PreferenceHelper.setString("key_user_nickname", nickname);
                    MyCouponFragment.this.nickname = nickname;
                    shareCoupon(coupon);
                }
            }
        });
    }

    /**
     * Request code checked in onActivityResult. A RESULT_OK result for it reloads the list from
     * page one.
     */
    private final static int MOBILE_AUTH_REQ_CODE = 123;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == MOBILE_AUTH_REQ_CODE) {
                showProgressDialog();
            }
        }
    }

    /**
     * Public entry point for a full reload. It resets to page one through loadCoupons(true).
     */
    public void showProgressDialog() {
        loadCoupons(true);
    }

    /**
     * Builds the share sheet from the server-provided title, text and url, plus a fixed image url.
     * setCallback(this) routes share results to onComplete, onError and onCancel.
     */
    private void showShareDialog(final Coupon coupon, final SendContent content) {
        if(coupon == null || content == null) {
            Toast.makeText(MyApplication.getInstance(), "分享文案配置不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(content.getTitle1());
        oks.setTitleUrl(content.getUrl());
        oks.setText(content.getContent1());
        oks.setUrl(content.getUrl());
        oks.setImageUrl("https://patientapi.example/images/nethosiptallogshare.jpg");
        oks.setSilent(true);
        oks.setCallback(this);

        // Runs for the chosen platform before it shares. For SinaWeibo the url is appended to the
        // text. For every platform the send-coupon request is issued here, before the share result
        // is known.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String name = platform.getName();
                if ("SinaWeibo".equals(name)) {
                    paramsToShare.setText(content.getContent1() + content.getUrl());
                }
                sendCoupon(coupon.getCouponCode());
            }
        });
        // Platforms whose app package is not enabled on the device are hidden from the sheet.
        // ShortMessage is always hidden.
        if (!AppUtils.isAppEnabled(getContext(), "com.tencent.mm")) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
        }
        if (!AppUtils.isAppEnabled(getContext(), "com.tencent.mobileqq")) {
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(QQ.NAME);
        }
        oks.addHiddenPlatform("ShortMessage");
        oks.show(getContext());
    }

    /**
     * Sends the coupon code with the current nickname. Success reloads the list from page one, so
     * it reflects the server's data after the send.
     */
    private void sendCoupon(String couponCode) {
        LogUtil.logDebug("赠送成功2\t" + couponCode);
        // 赠送礼券，刷新
        Map<String, Object> data = new HashMap<>();
        data.put("couponCode", couponCode);
        data.put("nickname", nickname);
        sendRequest("/api/coupon/sendCoupon", data, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                LogUtil.logDebug("赠送成功3\t");
                dismissProgressDialog();
                HttpRequestResponse resp = new BaseRequest().parseResponse(response);
                if (resp.result) {
                    LogUtil.logDebug("赠送成功4\t");
                    showProgressDialog();
                }
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        showToast("发送成功");
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareUtil.onShareSuccess("", "");
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        showToast("发送失败");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        showToast("取消了发送");
    }

    /**
     * An empty message or a detached fragment shows nothing. The toast uses the application
     * context rather than the activity.
     */
    private void showToast(final String message) {
        if (!TextUtils.isEmpty(message)) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Receives the server's total count after each successful page load. isMyCoupon is true for
     * type 0.
     */
    public interface CouponCountListener {
        void onCountChanged(int total, boolean isMyCoupon);
    }

    /**
     * Model for the coupon list response, parsed by BaseRequest.parseElement. total arrives as a
     * string, and getTotalNum converts it to an int through CommonUtils.parseInt.
     */
    private class RespGetCouponList extends BaseModel {
        private String total;
        private List<Coupon> list;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<Coupon> getList() {
            return list;
        }

        public void setList(List<Coupon> list) {
            this.list = list;
        }

        public int getTotalNum() {
            return CommonUtils.parseInt(total);
        }
    }
}
