/*
 * Builds and opens the OnekeyShare panel. shareMessage and the share overloads pack their
 * arguments into a ShareParamsBuilder. showShare turns the builder into OnekeyShare settings: a
 * default image, a copy-link button, an optional save-image button, per-platform text changes, and
 * hiding platforms whose client apps are not enabled. With no caller listener, a default
 * PlatformActionListener packs each result into a Message, and a Handler.Callback shows a toast
 * for each outcome.
 */
package com.rendaro.nethospital.util;

import android.content.ClipboardManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformLogoClickListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.model.ShareMessage;
import com.rendaro.nethospital.model.ShareTopViewGroupBuy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 调用第三方分享的工具类
 */
public class ShareUtil {
    public static void shareMessage(ShareMessage shareMessage, PlatformActionListener shareListener) {
        ShareTopViewGroupBuy shareTopViewGroupBuy = new ShareTopViewGroupBuy();
        // Both times are in seconds and the end must be strictly later than now: end 1000 with now
        // 1000 shows the error toast and shares nothing, while end 1600 with now 1000 sets a left
        // time of "600".
        long nowTimestamp = System.currentTimeMillis()/1000;
        long endTimestamp = CommonUtils.parseLong(shareMessage.getEndTime());
        if (endTimestamp <= nowTimestamp) {
            Toast.makeText(MyApplication.getAppContext(), "结束时间不正确", Toast.LENGTH_SHORT).show();
        } else {
            shareTopViewGroupBuy.setLeftTime(String.valueOf(endTimestamp - nowTimestamp));
            shareTopViewGroupBuy.setLeftCountOfPeople(shareMessage.getSurplusPersonNum());

            // The SMS flag is passed as false, so showShare hides the short-message platform for
            // group-buy shares.
            share(shareMessage.getTitle(), shareMessage.getShareUrl(), shareMessage.getContent(), shareMessage.getImgUrl(), shareListener, false, shareTopViewGroupBuy);
        }
    }

    @Deprecated
    public static void share(String title, String shareUrl, String content, String imgUrl, PlatformActionListener shareListener, boolean hasShortMessage) {
        // Passes no group-buy header; each overload fills its missing arguments with null on the
        // way down to the full one.
        share(title, shareUrl, content, imgUrl, shareListener, hasShortMessage, null);
    }

    /**
     * @param title           标题
     * @param shareUrl        链接
     * @param content         内容
     * @param imgUrl          图片url
     * @param shareListener   分享消息回调
     * @param hasShortMessage 有无短信功能，true是有，false是无
     * @param shareTopViewGroupBuy  团购
     */
    @Deprecated
    private static void share(String title, String shareUrl, String content, String imgUrl, PlatformActionListener shareListener, boolean hasShortMessage, ShareTopViewGroupBuy shareTopViewGroupBuy) {
        share(title, shareUrl, content, imgUrl, shareListener, hasShortMessage, shareTopViewGroupBuy, null);
    }

    /**
     * @param title           标题
     * @param shareUrl        链接
     * @param content         内容
     * @param imgUrl          图片url
     * @param shareListener   分享消息回调
     * @param hasShortMessage 有无短信功能，true是有，false是无
     * @param shareTopViewGroupBuy  团购
     * @param logoClickListener  平台Logo点击回调
     */
    private static void share(String title, String shareUrl, String content, String imgUrl, PlatformActionListener shareListener, boolean hasShortMessage, ShareTopViewGroupBuy shareTopViewGroupBuy, PlatformLogoClickListener logoClickListener) {
        // Type, save-image URL, copy callback and map callback are never set on this path, so the
        // save-image button is never added here.
        ShareParamsBuilder builder = new ShareParamsBuilder()
                .setTitle(title)
                .setContent(content)
                .setShareUrl(shareUrl)
                .setImageUrl(imgUrl)
                .setHasShortMessage(hasShortMessage)
                .setShareTopViewGroupBuy(shareTopViewGroupBuy)
                .setLogoClickListener(logoClickListener)
                .setShareListener(shareListener);

        showShare(builder);
    }

    public static void showShare(final ShareParamsBuilder builder) {
        // Logs through the builder's toString, which holds title, content, both URLs and the SMS
        // flag but not type or callbacks.
        LogUtil.logWarning(String.valueOf(builder));

        final String title = builder.getTitle();
        final String shareUrl = builder.getShareUrl();
        final String content = builder.getContent();
        String imageUrl = builder.getImageUrl();
        final String type = builder.getType();
        final String saveImageUrl = builder.getSaveImageUrl();
        final PlatformActionListener shareListener = builder.getShareListener();
        boolean hasShortMessage = builder.isHasShortMessage();
        ShareTopViewGroupBuy shareTopViewGroupBuy = builder.getShareTopViewGroupBuy();
        PlatformLogoClickListener logoClickListener = builder.getLogoClickListener();

        // A null or empty image URL is replaced by a fixed default, so setImageUrl below never
        // gets an empty value.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "https://api.hospital.example/images/share_logo.jpg";
        }
        com.mob.a_2.a(MyApplication.getAppContext(), "", "");

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        // url是分享链接
        oks.setUrl(shareUrl);
        // imageUrl是网络图片地址，不传分享无效果
        oks.setImageUrl(imageUrl);

        oks.setSilent(true);

        // Null except on the shareMessage path, where it carries the remaining seconds and the
        // count of people still needed.
        oks.setShareTopViewGroupBuy(shareTopViewGroupBuy);

        oks.setPlatformLogoClickListener(logoClickListener);

        // A caller's listener replaces the default one entirely, so the default toasts appear only
        // when no listener was given.
        if (shareListener == null) {
            oks.setCallback(createShareCallback());
        } else {
            oks.setCallback(shareListener);
        }

        // The copy-link button is added on every share: it puts shareUrl on the clipboard, shows a
        // toast, then notifies the builder's copy callback if one is set.
        oks.setCustomerLogo(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),
                R.drawable.ico_copy),
                "", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((ClipboardManager) MyApplication.getAppContext().getSystemService("clipboard")).setText(shareUrl);
                        ToastUtil.showToast("");
                        // The callback is read from the builder at tap time, so setting it after
                        // the panel opens still takes effect.
                        if (builder.getCallback() != null) {
                            builder.getCallback().onCopyLink();
                        }

                    }

                });
        // The save-image button appears only for type shareFoodAnalysis, compared ignoring case; a
        // null type never matches, because equalsIgnoreCase is called on the literal.
        if("shareFoodAnalysis".equalsIgnoreCase(type)){
            oks.setCustomerLogo(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.baocuntupian),
                    "", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Without a map callback a tap does nothing; with one it gets a map
                            // with keys type and saveImgUrl.
                            if(builder.getMapCallback() != null){
                                Map<String, String> requestData = new HashMap<>();
                                requestData.put("type", type);
                                requestData.put("saveImgUrl", saveImageUrl);
                                builder.getMapCallback().callback(requestData);
                            }
                        }

                    });
        }

        // setShareContentCustomizeCallback()
        // 可以将分享的参数进行定制，然后回调出来，在该方法中，开发者就能通过这个platform参数获取到平台名字，从而就能进行定制
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams params) {
                // With title "A", content "B" and URL "U", SinaWeibo gets "AU" and ShortMessage
                // gets "A,BU" with its image cleared; other platforms keep the text set above.
                if ("SinaWeibo".equals(platform.getName())) {
                    params.setText(title + shareUrl);
                } else if ("ShortMessage".equals(platform.getName())) {
                    params.setImageUrl("");
                    params.setText(title + "," + content + shareUrl);
                }
            }
        });

        if (!hasShortMessage) {
            // 隐藏短信分享
            oks.addHiddenPlatform(ShortMessage.NAME);
        }

        boolean hasWechat = AppUtils.isAppEnabled(MyApplication.getAppContext(), "com.tencent.mm");
        // Wechat favorites are hidden in every case; chats and moments are hidden only when
        // com.tencent.mm is not enabled.
        oks.addHiddenPlatform(WechatFavorite.NAME);

        if (!hasWechat) {
            oks.addHiddenPlatform(Wechat.NAME); //微信好友
            oks.addHiddenPlatform(WechatMoments.NAME); //微信朋友圈
        }

        //忽略掉无QQ客户端的情况
        if (!AppUtils.isAppEnabled(MyApplication.getAppContext(), "com.tencent.mobileqq")) {
            // QQ and QZone are hidden together, so QZone is not offered unless the
            // com.tencent.mobileqq app is enabled.
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(QQ.NAME);
        }

        // 启动分享GUI
        oks.show(MyApplication.getAppContext());
    }

    /**
     * Fired by the copy-link button after the URL is copied; set through setCopyListener.
     */
    public interface ShareCallback {
        void onCopyLink();
    }

    /**
     * Holds mutable fields whose setters return this for chaining. showShare reads it when the
     * panel opens and the click handlers read it again when tapped, so later changes to the same
     * instance reach buttons already shown.
     */
    public static class ShareParamsBuilder {

        private String title;
        private String content;
        private String imageUrl;
        private String shareUrl;
        private boolean hasShortMessage;
        private ShareTopViewGroupBuy shareTopViewGroupBuy;
        private PlatformLogoClickListener logoClickListener;
        private PlatformActionListener shareListener;
        private ShareCallback callback;
        private Callback2<Map<String,String>> mapCallback;

        /**
         * 特殊分享带的type
         */
        private String type;
        /**
         * 特殊分享带的保存图片
         */
        private String saveImageUrl;

        /**
         * 分享链接
         */
        private String shareLink;

        public ShareParamsBuilder setShareLink(String shareLink) {
            this.shareLink = shareLink;
            return this;
        }

        public String getType() {
            return type;
        }

        public ShareParamsBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public ShareParamsBuilder setSaveImageUrl(String saveImgUrl){
            this.saveImageUrl = saveImgUrl;
            return this;
        }

        @Override
        public String toString() {
            String templet = "title : %s , content : %s, imageUrl : %s , shareUrl : %s , hasShortMessage : %s ";
            return String.format(Locale.getDefault(), templet, title, content, imageUrl, shareUrl, hasShortMessage);
        }

        public String getSaveImageUrl(){
            return saveImageUrl;
        }

        public ShareParamsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getContent() {
            return content;
        }

        public ShareParamsBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public ShareParamsBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public ShareParamsBuilder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public boolean isHasShortMessage() {
            return hasShortMessage;
        }

        public ShareParamsBuilder setHasShortMessage(boolean hasShortMessage) {
            this.hasShortMessage = hasShortMessage;
            return this;
        }

        public ShareTopViewGroupBuy getShareTopViewGroupBuy() {
            return shareTopViewGroupBuy;
        }

        public ShareParamsBuilder setShareTopViewGroupBuy(ShareTopViewGroupBuy shareTopViewGroupBuy) {
            this.shareTopViewGroupBuy = shareTopViewGroupBuy;
            return this;
        }

        public PlatformLogoClickListener getLogoClickListener() {
            return logoClickListener;
        }

        public ShareParamsBuilder setLogoClickListener(PlatformLogoClickListener logoClickListener) {
            this.logoClickListener = logoClickListener;
            return this;
        }

        public PlatformActionListener getShareListener() {
            return shareListener;
        }

        public ShareParamsBuilder setShareListener(PlatformActionListener shareListener) {
            this.shareListener = shareListener;
            return this;
        }

        public ShareCallback getCallback() {
            return callback;
        }

        /**
         * Stores the ShareCallback that the copy-link button's click handler reads.
         */
        public ShareParamsBuilder setCopyListener(ShareCallback callback) {
            this.callback = callback;
            return this;
        }

        public Callback2<Map<String, String>> getMapCallback() {
            return mapCallback;
        }

        /**
         * Gets a map with keys type and saveImgUrl when the save-image button is tapped.
         */
        public ShareParamsBuilder setMapCallback(Callback2<Map<String, String>> mapCallback) {
            this.mapCallback = mapCallback;
            return this;
        }
    }

    /**
     * Each outcome is packed into a Message with what 2, arg1 set to 1, 2 or 3 for success, error
     * or cancel, and arg2 set to the platform action code, then paired with a new callback from
     * createHandlerCallback.
     */
    private static PlatformActionListener createShareCallback() {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Message msg = new Message();
                msg.what = 2; //消息类型可根据项目和需求定义
                msg.arg1 = 1; //分享成功标志
                msg.arg2 = i; //平台号
                msg.obj = platform; //Platform对象
                com.mob.tools.c.n.a(msg, createHandlerCallback());
            }

            @Override
            public void onError(Platform platform, int i, Throwable t) {
                t.printStackTrace(); //终端打印输出
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 2; //分享失败标志
                msg.arg2 = i;
                // For errors obj holds the Throwable rather than the Platform, so code reading obj
                // must check its type.
                msg.obj = t; //Throwable对象
                com.mob.tools.c.n.a(msg, createHandlerCallback());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 3; //分享取消标志
                msg.arg2 = i;
                msg.obj = platform;
                com.mob.tools.c.n.a(msg, createHandlerCallback());
            }
        };
    }

    private static Handler.Callback createHandlerCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any other what, or an arg1 outside 1 to 3, falls through with nothing shown;
                // returning false lets the owning Handler's own handleMessage run as well.
                if (msg.what == 2) {
                    switch (msg.arg1) {
                        case 1: { // 分享成功
                            Toast.makeText(MyApplication.getAppContext(), "", Toast.LENGTH_SHORT).show();
                            // Only the success branch calls onShareSuccess, and it passes empty
                            // ids.
                            onShareSuccess("", "");
                            break;
                        }
                        case 2: { // 分享失败
                            Toast.makeText(MyApplication.getAppContext(), "", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 3: { // 分享取消
                            Toast.makeText(MyApplication.getAppContext(), "", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
                return false;
            }
        };
    }

    @UiThread
    public static void onShareSuccess(String modelId, String roomId) {
    }
}
