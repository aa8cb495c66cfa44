/*
 * Shows one article, chosen by the "articleId" extra, in a web view, and lets a logged-in user
 * favorite it, praise it, comment on it and share it. Each onResume fetches the article record,
 * and onParseHttpResponse turns its flags into the favorite and praise icons and isFavorite, then
 * loads its detail URL with client and user headers. The favorite, praise, comment and
 * share-report actions each post articleId to their own endpoint, with their own listener that
 * updates an icon or reloads the page. A favorite click made without a login is kept in
 * pendingClickView and replayed on a later resume once checkLogin passes. Share results come back
 * through the three PlatformActionListener callbacks as messages that handleMessage turns into
 * toasts by their arg1 value.
 */
package com.rendaro.nethospital.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.ArticleInfo;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.util.ShareUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.mob.tools.c.n;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章详情
 */
public class ArticleInfoActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {

    private ImageView shareButton;
    private ImageView favoriteButton,praiseButton;
    private HJWebView webView;
    private EditText commentInput;
    private TextView sendButton;

    private String articleId;
    private ArticleInfo articleInfo;
    /**
     * Set from the article's favorite flag: true when it is "0", false when it is "1", unchanged
     * for any other value. While true the next favorite click sends addFavorite, otherwise
     * cancelFavorite, and the click flips it at once without waiting for the server's reply.
     */
    private boolean isFavorite;

    /**
     * Holds the favorite button after a click that failed the login check, so onResume can replay
     * it; onClick clears it first, so a replay that fails login again stores it again.
     */
    private View pendingClickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because initViews finds its views with
        // findViewById, which needs this layout in place.
        setContentView(R.layout.activity_articleinfo);

        super.onCreate(savedInstanceState);
        // May be null when the extra is missing; getPageId maps that to "" and onResume closes the
        // page.
        articleId = getIntent().getStringExtra("articleId");

    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);

        favoriteButton = (ImageView) findViewById(R.id.iv_articleinfo_favorite);
        praiseButton = (ImageView) findViewById(R.id.iv_articleinfo_dianzan);
        shareButton = (ImageView) findViewById(R.id.iv_articleinfo_share);
        webView = (HJWebView) findViewById(R.id.wv_articleinfo_web);
        sendButton = (TextView) findViewById(R.id.tv_articleinfo_send);
        commentInput = (EditText) findViewById(R.id.et_articleinfo_sendtext);

        favoriteButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        setupWebView(webView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // webView is assigned only in initViews, so this check covers calls made before that.
        if (webView != null) {
            // Reload shows the current page again; articleId is not changed here.
            webView.reload();
        }
    }

    @Override
    public String getPageId() {
        // Gives "" rather than null when no article id was passed.
        return AppUtils.nullToEmpty(articleId);
    }

    private void loadArticleInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("articleId", articleId);
        // This activity is the listener, so the reply lands in its own onParseHttpResponse below;
        // the other actions pass separate listeners, so their replies never reach it.
        sendLegacyRequestWithLoadingDialog("/api/article/getArticleInfo", map, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        // The base handling runs before the inherited requestSucceeded and responseData are read
        // below.
        super.onParseHttpResponse(response);

        if(! requestSucceeded){
            // A failed request, an unparsable record or a missing detail URL all close the page,
            // since there is nothing to load.
            closeIfInvalid();
            return;
        }

        articleInfo = new BaseRequest().parseElement(responseData, ArticleInfo.class);
        if (articleInfo == null) {
            closeIfInvalid();
            return;
        }

        if (TextUtils.isEmpty(articleInfo.getDetailUrl())) {
            closeIfInvalid();
            return;
        }
      //设置收藏按钮图标
        if ("1".equals(articleInfo.getIsFavorite())) {
            favoriteButton.setImageResource(R.drawable.ico_shoucang_yellow);
        } else if("0".equals(articleInfo.getIsFavorite())){
            favoriteButton.setImageResource(R.drawable.ico_shoucang_hui);
        }
     //设置点赞按钮图标
        if ("1".equals(articleInfo.getIsPraise())) {
            praiseButton.setImageResource(R.drawable.ico_dazandianji);
        } else if("0".equals(articleInfo.getIsPraise())){
            praiseButton.setImageResource(R.drawable.ico_dazan);
        }
        //1不可收藏  0可收藏
        if ("0".equals(articleInfo.getIsFavorite())) {
            isFavorite = true;
        } else if("1".equals(articleInfo.getIsFavorite())){
            isFavorite = false;
        }


        // These headers go with the page request: the push client id and the saved user id, which
        // is "" when none is stored.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("clientId", AppUtils.getPushClientId());
        headers.put("userId", PreferenceHelper.getString("key_user_id", ""));

        // clientversion is added to any query the detail URL already has, so a URL ending in
        // "?id=5" becomes "?id=5&clientversion=" followed by the version name.
        Uri.Builder builder = Uri.parse(articleInfo.getDetailUrl()).buildUpon();
        builder.appendQueryParameter("clientversion", MyApplication.getVersionName());
        final String url = builder.build().toString();

        webView.loadUrlWithHeaders(url, headers);
    }

    private void closeIfInvalid() {
        finish();
    }
    //全屏播放视频时切换为横屏显示
    private void setupWebView(HJWebView webview) {
        // On a full-screen request the web view's parent is taken off its own parent and the
        // player view is put in its place; onHideCustomView reverses the swap. The three fields
        // keep those references between the two calls.
        webview.setWebChromeClient(new HJWebChromeClient(this, webview) {

            private View customView = null;
            private ViewGroup contentContainer = null;
            private ViewGroup rootContainer = null;

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // The web view's parent is what gets swapped out, so the whole page area, not only
                // the web view, gives way to the player.
                contentContainer = (ViewGroup) webView.getParent();
                rootContainer = (ViewGroup) webView.getParent().getParent();
                rootContainer.removeView(contentContainer);
                rootContainer.addView(view);
                customView = view;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {

                // A hide without a matching show skips the swap but still sets portrait.
                if (customView != null) {
                    rootContainer.removeView(customView);
                    rootContainer.addView(contentContainer);
                    customView = null;
                    contentContainer = null;
                    rootContainer = null;
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        });
    }

    private void addFavorite() {
        Map<String, Object> map = new HashMap<>();
        map.put("articleId", articleId);
        // The toast shows on any success, but the icon turns yellow only when the reply data is a
        // JSON object holding favoriteCount.
        sendLegacyRequestWithLoading("/api/article/addFavorite", map, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                // The loading indicator is dismissed before parsing, so it ends whether or not the
                // request succeeded.
                dismissLoading();
                HttpRequestResponse response2 = new BaseRequest().parseResponse(response);
                if (response2.result) {
                    Toast.makeText(MyApplication.getAppContext(), "收藏成功", Toast.LENGTH_SHORT).show();

                    if (response2.data != null && response2.data.isJsonObject()
                            && response2.data.getAsJsonObject().has("favoriteCount")) {
                        favoriteButton.setImageResource(R.drawable.ico_shoucang_yellow);
                    }
                }
            }
        }, false);
    }

    private void cancelFavorite() {
        Map<String, Object> map = new HashMap<>();
        map.put("articleId", articleId);
        sendLegacyRequestWithLoading("/api/article/cancelFavorite", map, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                HttpRequestResponse response2 = new BaseRequest().parseResponse(response);
                // Mirrors addFavorite: a toast on any success, the grey icon only when the data
                // holds favoriteCount.
                if (response2.result) {
                    Toast.makeText(MyApplication.getAppContext(), "取消收藏", Toast.LENGTH_SHORT).show();

                    if (response2.data != null && response2.data.isJsonObject()
                            && response2.data.getAsJsonObject().has("favoriteCount")) {
                        favoriteButton.setImageResource(R.drawable.ico_shoucang_hui);
                    }
                }
            }
        }, false);
    }

    private void praiseArticle() {
        Map<String, Object> map = new HashMap<>();
        map.put("articleId", articleId);
        sendLegacyRequestWithLoading("/api/article/praiseArticle", map, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                HttpRequestResponse response2 = new BaseRequest().parseResponse(response);
                // Only the icon changes; the praise flag that onClick checks is replaced only when
                // the article is loaded again.
                if (response2.result) {
                    if (response2.data != null && response2.data.isJsonObject()
                            && response2.data.getAsJsonObject().has("praiseCount")) {
                        praiseButton.setImageResource(R.drawable.ico_dazandianji);
                    }
                }
            }
        }, false);
    }

    private void sendComment() {
        Map<String, Object> map = new HashMap<>();
        // The text is sent as typed; onClick has already rejected a zero-length entry.
        map.put("content", commentInput.getText().toString());
        map.put("articleId", articleId);
        sendLegacyRequestWithLoadingDialog("/api/article/addComment", map, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                HttpRequestResponse response2 = new BaseRequest().parseResponse(response);
                if (response2.result) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // On success the keyboard is hidden, the input is cleared and the page is
                    // fetched again.
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    commentInput.setText("");
                    webView.reload();
                }
            }
        });
    }

    private void reportShare() {
        Map<String, Object> map = new HashMap<>();
        map.put("articleId", articleId);
        // No listener is given, so the reply is not read; it is sent from both the copy-link
        // button and the per-platform share callback.
        sendLegacyRequestWithLoading("/api/article/shareArticle", map, (HttpParseListener) null, false);
    }

    @Override
    public void onClick(View v) {
        // Cleared on each click so that only a favorite click failing the login check is kept for
        // replay.
        pendingClickView = null;
        switch (v.getId()) {
            case R.id.iv_articleinfo_share:
                AppUtils.hideKeyboard(this);
                showShareDialog();
                break;
            //收藏点击事件
            case R.id.iv_articleinfo_favorite:
                if (MyApplication.checkLogin(true)) {
                    if (isFavorite) {
                        addFavorite();
                        isFavorite = false;
                    } else {
                        cancelFavorite();
                        isFavorite = true;
                    }
                } else {
                    pendingClickView = v;
                }
                break;
            case R.id.iv_articleinfo_dianzan:
                 // Reads articleInfo, which is set only after the article has loaded; the check
                 // uses the loaded flag, not the icon.
                 if("0".equals(articleInfo.getIsPraise())){ //0可点赞 1已经点赞
                     praiseArticle();
                 }
                break;
            case R.id.tv_articleinfo_send:
                // TextUtils.isEmpty only rejects a zero-length entry, so a comment of spaces is
                // sent.
                if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                    sendComment();
                } else {
                    Toast.makeText(MyApplication.getAppContext(), "请输入您的评价。", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showShareDialog() {
        // Builds the share dialog from the loaded articleInfo, so it needs a finished load.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // Stays "" when the article has no share URL, and that value is then used as title link,
        // share link and copied text.
        String shareUrl = "";
        if (!TextUtils.isEmpty(articleInfo.getShareUrl())) {
            shareUrl = Uri.parse(articleInfo.getShareUrl()).buildUpon().appendQueryParameter("clientversion", MyApplication.getVersionName()).build().toString();
        }

        // 标题
        oks.setTitle(articleInfo.getArticleName());
        // 标题链接
        oks.setTitleUrl(shareUrl);
        // 分享文本
        oks.setText(articleInfo.getSummary().trim());
        // 分享链接
        oks.setUrl(shareUrl);

        // Without a list image, a fixed image on the app's server is shared.
        if(!TextUtils.isEmpty(articleInfo.getListImage())){
            oks.setImageUrl(articleInfo.getListImage());
        }else{
            oks.setImageUrl(ServerConfig.buildUrl("/images/nethosiptallogshare.jpg"));
        }

        // 是否直接分享
        oks.setSilent(true);

        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ico_copy);
        Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ico_copy);
        String label = "复制链接";
        // Final copy so the anonymous listeners below can read the link.
        final String url = shareUrl;
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the link, reports the share, then confirms with a toast.
                ClipboardManager    cm = (ClipboardManager)MyApplication.getAppContext().getSystemService(MyApplication.getAppContext().CLIPBOARD_SERVICE);
                cm.setText(url);

                // 上报
                reportShare();

                Toast.makeText(MyApplication.getAppContext(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        oks.setCallback(this);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            // Runs for each platform before it shares: the "SinaWeibo" platform gets the title
            // followed by the link as its text, "ShortMessage" drops the image and sends the
            // summary. The share is reported here, before its result is known.
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(articleInfo.getArticleName() + url);
                } else if ("ShortMessage".equals(platform.getName())) {
                    paramsToShare.setImageUrl("");
                    paramsToShare.setText(articleInfo.getSummary());
                }

                reportShare();
            }
        });

        // A platform is hidden when the app with the checked package name is not enabled on the
        // device; ShortMessage is hidden in every case.
        if (!AppUtils.isAppEnabled(getApplicationContext(), "com.tencent.mm")) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
        }
        if (!AppUtils.isAppEnabled(getApplicationContext(), "com.tencent.mobileqq")) {
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(QQ.NAME);
        }
        oks.addHiddenPlatform(ShortMessage.NAME);

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Each of the three callbacks builds a message with what 2, arg1 1 for success, 2 for
        // error or 3 for cancel, arg2 the action code and obj the platform or error, and passes it
        // with this activity to n.a.
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        n.a(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = i;
        msg.obj = throwable;
        n.a(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        n.a(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only arg1 is read; a value other than 1, 2 or 3 shows nothing.
        switch(msg.arg1) {
            case 1: {
                //分享成功
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                ShareUtil.onShareSuccess("", "");

            } break;
            case 2: {
                //失败
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();

            } break;
            case 3: {
                //取消
                Toast.makeText(this, "取消了分享", Toast.LENGTH_SHORT).show();
            } break;
        }
        // Returns false for every message.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The null check mirrors onNewIntent; the web view is paused and resumed along with the
        // activity.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onSubsequentResume() {
        super.onSubsequentResume();

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The article is fetched on each resume, so coming back from another screen refreshes the
        // icons and flags; without an id the page closes.
        if (TextUtils.isEmpty(articleId)) {
            closeIfInvalid();
        } else {
            loadArticleInfo();
        }

        // A stored favorite click is replayed only when checkLogin(false) now passes; otherwise it
        // stays stored.
        if (pendingClickView != null && MyApplication.checkLogin(false)) {
            onClick(pendingClickView);
        }
    }

}
