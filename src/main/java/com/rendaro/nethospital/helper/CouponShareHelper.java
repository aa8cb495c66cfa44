/*
 * Shares a coupon through ShareUtil and, when the activity later calls onAction, asks the server
 * to send the coupon and reloads the page. shareCoupon first needs a nickname: if the saved one is
 * empty it prompts, uploads the entry, and on success restarts the content request. The share
 * content request runs at most once per second, and its reply fills the share dialog. Picking a
 * platform or copying the link resets shareStatus and registers this helper as the activity's
 * callback. The share listener then records success, failure or cancel, and onAction skips the
 * send after a failure or a cancel.
 */
package com.rendaro.nethospital.helper;

import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformLogoClickListener;

import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.callback2.SimpleCallback;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.SendContent;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.ShareUtil;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享卡券工具类
 */
@UiThread
public class CouponShareHelper implements SimpleCallback {
    private CommonWebviewActivity activity;
    private DialogHelper          nicknameDialog;
    private String                couponCode;
    private String                nickname;
    /**
     * 分享状态：1==>分享成功；2==>分享失败；3==>取消了分享;0==>未分享
     */
    private int shareStatus = 0;

    private HJWebView webView;
    /**
     * Time of the last share content request in milliseconds, used for the one-second limit; it
     * starts at zero, so the first request always passes.
     */
    private long      lastRequestTime;

    @UiThread
    public CouponShareHelper(CommonWebviewActivity activity, String couponCode) {
        this.activity = activity;
        this.couponCode = couponCode;
        nicknameDialog = new DialogHelper();
        nickname = PreferenceHelper.getString("key_user_nickname");//获取保存的用户昵称
    }

    public void setWebView(HJWebView webView) {
        this.webView = webView;
    }

    /**
     * 分享卡券
     */
    public void shareCoupon() {
        requestSendContent();
    }

    /**
     * 请求分享内容，两次请求至少间隔一秒
     */
    private void requestSendContent() {
        // An empty saved nickname goes to the prompt instead, and the content request only happens
        // after updateNickname succeeds and calls back into this method.
        if (TextUtils.isEmpty(nickname)) {
            promptNickname(nickname);
        } else if ((System.currentTimeMillis() - lastRequestTime) >= 1000) {
            lastRequestTime = System.currentTimeMillis();
            Map<String, Object> params = new HashMap<>();
            params.put("couponCode", couponCode);
            postRequest("/api/coupon/getSendContent", params, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String resultJson) {
                    BaseRequest request = new BaseRequest();
                    HttpRequestResponse response = request.parseResponse(resultJson);
                    // A failed result or missing data ends the flow here with no message to the
                    // user.
                    if (response.result && response.data != null) {
                        JsonObject data = response.data.getAsJsonObject();
                        if (data != null) {
                            AppApi.saveAppActive(MyApplication.getAppContext());
                            SendContent sendContent = (SendContent) new BaseRequest().parseElement(data,
                                    SendContent.class);
                            showShareDialog(sendContent);
                        }
                    }
                }
            });
        }
    }

    /**
     * 弹出输入用户昵称框
     */
    private void promptNickname(String defaultNickname) {
        nicknameDialog.showEditNameDialog(activity, defaultNickname, new DialogHelper
                .NameListener() {
            @Override
            public void onNameEntered(String nickName) {
                updateNickname(nickName);
            }
        });
    }

    /**
     * 上传昵称
     */
    private void updateNickname(final String newNickname) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", newNickname);
        postRequest("/api/user_passport/setNickName", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String resultJson) {
                HttpRequestResponse requestResponse = new BaseRequest().parseResponse(resultJson);
                // Only a successful upload stores the nickname both in preferences and in this
                // object and then restarts the content request; after a failure the nickname stays
                // empty, so the next shareCoupon prompts again.
                if (requestResponse.result) {
                    PreferenceHelper.setString("key_user_nickname", newNickname);
                    nickname = newNickname;
                    requestSendContent();
                }
            }
        });
    }

    /**
     * Fills the share parameters with the server's title, url and content; the platform-logo and
     * copy-link listeners are what later arm the coupon send.
     */
    private void showShareDialog(SendContent sendContent) {
        ShareUtil.showShare(new ShareUtil.ShareParamsBuilder()
                .setTitle(sendContent.getTitle1())
                .setShareUrl(sendContent.getUrl())
                .setContent(sendContent.getContent1())
                .setImageUrl("https://patientapi.example/images/share.jpg")
                .setShareListener(createShareActionListener())
                .setLogoClickListener(createLogoClickListener())
                .setCopyListener(createShareCallback()));
    }

    private PlatformLogoClickListener createLogoClickListener() {
        return new PlatformLogoClickListener() {
            @Override
            public void onPlatformLogoClick(Platform platform) {
                // Reset to 0 before the platform reports back, so onAction sends the coupon unless
                // a later error or cancel sets 2 or 3 first.
                shareStatus = 0;
                activity.setCallback(CouponShareHelper.this);
            }
        };
    }

    private PlatformActionListener createShareActionListener() {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(MyApplication.getAppContext(), "分享成功", Toast.LENGTH_SHORT).show();
                shareStatus = 1;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(MyApplication.getAppContext(), "分享失败", Toast.LENGTH_SHORT).show();
                shareStatus = 2;
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(MyApplication.getAppContext(), "取消了分享", Toast.LENGTH_SHORT).show();
                shareStatus = 3;
            }
        };
    }

    private ShareUtil.ShareCallback createShareCallback() {
        return new ShareUtil.ShareCallback() {
            @Override
            public void onCopyLink() {
                shareStatus = 0;
                // Copying the link produces no share result, so shareStatus stays 0 and the next
                // onAction sends the coupon.
                activity.setCallback(CouponShareHelper.this);
            }
        };
    }

    /**
     * 赠送优惠券
     */
    private void sendCouponCode(String couponCode) {
        // Sends the coupon code together with the current nickname; on success the web view
        // reloads only if the activity is not finishing and a web view was set.
        Map<String, Object> params = new HashMap<>();
        params.put("couponCode", couponCode);
        params.put("nickname", nickname);
        postRequest("/api/coupon/sendCoupon", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String resultJson) {
                HttpRequestResponse requestResponse = new BaseRequest().parseResponse(resultJson);
                if (requestResponse.result) {
                    if (activity != null && !activity.isFinishing()) {
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the single listener in the list that requestForm takes; with a null listener the
     * request is sent with an empty list.
     */
    private void postRequest(String url, Map<String, Object> params, final HttpParseListener
            listener) {
        List<HttpParseListener> listeners = new ArrayList<>();
        if (listener != null) {
            listeners.add(listener);
        }
        new BaseRequest().requestForm(url, params, listeners);
    }

    /**
     * Status 0 (no result reported yet) and 1 (shared) both send the coupon; only 2 and 3 are
     * skipped.
     */
    @Override
    public void onAction() {
        //分享失败或取消后不做任何操作
        if (shareStatus != 3 && shareStatus != 2) {
            sendCouponCode(couponCode);
        }
    }
}
