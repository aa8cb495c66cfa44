/*
 * Runs the launch screen: it prepares app data, push and the React Native bundle, then moves on to
 * a guide, an advertisement or the main screen. When the channel is empty, onCreate first asks for
 * storage permission and reloads the server host from file; otherwise it starts initAppData
 * directly. Once help words load, push is set up, the channel is reported, the ad cache dir is
 * made and the RN bundle is prepared; the bundle callback stores the checksum and schedules
 * navigation. The ad request and image download run during a 2 s wait and fill pendingAd, which
 * the delayed task reads to choose the next screen.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.c.a.c.a.d_2;
import com.rendaro.common.rn.RnBundlePaths;
import com.rendaro.common.rn.RnUpdateManager;
import com.rendaro.common.util.FileUtils;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.MultiDownloadCallback;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.service.GetuiIntentService;
import com.rendaro.nethospital.service.GetuiPushService;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NavigateActivity extends BaseActivity {
    /**
     * Ad whose image is known to be on disk, either cached or just downloaded. It is set by
     * onParseHttpResponse or downloadAd and read by the delayed navigation task. A value set after
     * that task has run is not shown in this launch.
     */
    private AdInfo pendingAd;
    /**
     * Directory for ad images. ensureAdCacheDir sets it before the ad request is sent.
     */
    private String adCacheDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigate);
        super.onCreate(savedInstanceState);
        // The permission callback runs initAppData whatever Boolean it receives.
        if (TextUtils.isEmpty(AppConfig.getInstance().channel)) {
            PermissionRequest2 permissionRequest = new PermissionRequest2(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "应用需要存储权限", new Callback2<Boolean>() {
                @Override
                public void callback(Boolean obj) {
                    // The server host is reloaded from file only on this path, before initAppData
                    // sends any request.
                    ServerConfig.loadServerHostFromFile();
                    initAppData();
                }
            });
            permissionRequest.request(true);
        } else {
            initAppData();
        }

    }

    @Override
    protected void initViews() {

    }

    private void initAppData() {
        // Every later launch step waits for this callback, so nothing else in the launch runs
        // until help words have loaded.
        HelpWordsLoader.clearHelpWords();
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                initPush();
                // 统计渠道包用户量
                reportChannel();
                ensureAdCacheDir();
                prepareRnBundle(NavigateActivity.this, new Callback2<Boolean>() {
                    @Override
                    public void callback(Boolean obj) {
                        finishRnUpdate();
                    }
                });
            }
        });
    }

    private void initPush() {
        PushManager.getInstance().initialize(this, GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
    }

    /**
     * Decides how to set up the RN bundle. If the stored zip checksum is missing or differs from
     * the built-in one, the bundle root is deleted and the base bundle is initialized again.
     * Otherwise, a pending remote update is applied, an existing base bundle file is used as it
     * is, or, if there is neither, the base bundle is initialized. Each branch passes callback on,
     * either directly or through initBaseBundle.
     */
    private void prepareRnBundle(Context context, Callback2<Boolean> callback) {
        String oldRnBundleZipMd5 = PreferenceHelper.getString("key_rn_bundle_zip_md5");
        // Must equal the value that finishRnUpdate stores. If one changes without the other, every
        // launch wipes and reinitializes the bundle.
        String assetsRnBundleZipMd5 = "73839753ec49c847bce819405cbce23d";
        LogUtil.logDebug(String.format("oldRnBundleZipMd5 is %s , assetsRnBundleZipMd5 is %s",
                oldRnBundleZipMd5, assetsRnBundleZipMd5));

        // 这里用于在没有检测到新的RN包时进行RN包初始化。有更新的话则在检测到更新后再做处理
        // 内置RN包有发生更新时，这里处理
        if (TextUtils.isEmpty(oldRnBundleZipMd5)
                || !TextUtils.equals(oldRnBundleZipMd5, assetsRnBundleZipMd5)) {
            //初始化RN环境（删除数据、更新基线RN包
            FileUtils.deletePath(RnBundlePaths.getRootDir());
            RnUpdateManager.getInstance().initBaseBundle(context, callback);
        } else { // 没有从AssetsBundleZip更新，判断是否有从RemoteUpdate更新
            File file = new File(RnBundlePaths.BASE_BUNDLE_FILE);
            if (RnUpdateManager.getInstance().hasUpdatedBundle()) {
                applyRnBundle(callback);
            } else if (file.exists()) {
                callback.callback(true);
            } else { // 没有手动触发RN代码更新，也没有任何RN底包文件存在，初始化底包
                RnUpdateManager.getInstance().initBaseBundle(context, callback);
            }
        }
    }

    /**
     * Copies UPDATED_DIR over BUNDLE_DIR, then deletes UPDATED_DIR. It then promotes the pending
     * version to the current version and clears the pending key.
     */
    private void applyRnBundle(Callback2<Boolean> callback) {
        FileUtils.copyDirectoryPath(RnBundlePaths.UPDATED_DIR, RnBundlePaths.BUNDLE_DIR, true);
        FileUtils.deletePath(RnBundlePaths.UPDATED_DIR);
        PreferenceHelper.setString("key_rn_bundle_version",
                PreferenceHelper.getString("key_rn_bundle_new_version"));
        PreferenceHelper.setString("key_rn_bundle_new_version", "");
        callback.callback(true);
    }

    /**
     * Storing the checksum lets the next launch skip the wipe in prepareRnBundle and take one of
     * its other branches.
     */
    public void finishRnUpdate() {
        // 设置RN包md5,下次初始化用，防止重复处理
        PreferenceHelper.setString("key_rn_bundle_zip_md5", "73839753ec49c847bce819405cbce23d");

        scheduleNavigation();
    }

    /**
     * Passes the cached image path and the detail url to AdvertisementActivity, then finishes this
     * activity. Does nothing if the activity is already finishing.
     */
    private void openAdvertisement(AdInfo adInfo) {
        if (!isFinishing()) {
            Intent in = new Intent(this, AdvertisementActivity.class);
            in.putExtra("picPath", adImagePath(adInfo.getAdvertisementImageUrl()));
            in.putExtra("detailUrl", adInfo.getAdvertisementDetailUrl());
            startActivity(in);
            finish();
        }
    }

    /**
     * The response arrives in this activity's own onParseHttpResponse.
     */
    private void requestAd() {
        sendLegacyRequestWithLoading("/api/index_app/getAppAdvertisement", new HashMap<String, Object>(),
                this, false);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        if (requestSucceeded) {
            AdInfo adInfo = (AdInfo) new BaseRequest().parseElement(responseData, AdInfo.class);
            //准备拿到新广告→是否与老广告url相同→相同：检查图片文件是否存在→不存在：下载图片
            //                            ↓                                          ↓
            //                          是否
            //                                           ↓
            //                          不同  →------图片下载----→读取图片显示页面
            if (adInfo != null) {
                String newImageUrl = adInfo.getAdvertisementImageUrl();
                if (adInfo.isValid()) {
                    String cachedAdInfoStr = AppUtils.base64Decode(PreferenceHelper.getString("key_ad_info"));
                    AdInfo cachedAdInfo = (AdInfo) new BaseRequest().parseJson(cachedAdInfoStr, AdInfo.class);
                    if (cachedAdInfo == null) {
                        cachedAdInfo = new AdInfo();
                    }
                    //更新本地广告信息记录
                    PreferenceHelper.setString("key_ad_info", AppUtils.base64Encode(responseData.toString()));
                    if (TextUtils.equals(newImageUrl, cachedAdInfo.getAdvertisementImageUrl())) { //图片url相同
                        String imagePath = adImagePath(newImageUrl); //检查新图片是否已经下载，没有则主动下载
                        if (!new File(imagePath).exists()) {
                            downloadAd(adInfo);
                        } else {
                            pendingAd = adInfo;
                        }
                    } else {//图片有变化，下载图片
                        downloadAd(adInfo);
                    }
                }
            }
        }
    }

    /**
     * Skipped if the activity is already finishing.
     */
    public void goToMain() {
        if (!isFinishing()) {
            startActivity(new Intent(this, MainDrawerActivity.class));
            finish();
        }
    }

    /**
     * Deletes the earlier ad images in adCacheDir, then downloads to the hashed path. pendingAd is
     * set only on success, so a failed or late download leads to the main screen. A late file is
     * used on a later launch once its url matches the cached record.
     */
    public void downloadAd(final AdInfo adInfo) {
        clearOldAds(adCacheDir);
        String adImagePath = adImagePath(adInfo.advertisementImageUrl);
        new MultiDownloadCallback(adInfo.getAdvertisementImageUrl(), adImagePath,
                new d_2<File>() {
                    @Override
                    public void onSuccess(com.c.a.c.d_2<File> response) {
                        pendingAd = adInfo;
                    }

                    @Override
                    public void onFailure(com.c.a.b.b_2 error, String msg) {
                        //do nothing;
                    }
                }, null).download();
    }

    /**
     * Runs the user info upgrade once. A stored version of 0 is below 1, so upgradeUserInfo runs
     * and 1 is stored; later calls skip it. It is called only on the guide path.
     */
    private void migrateUserInfo() {
        int userInfoVersion = 1;
        int curVersion = PreferenceHelper.getPreferences().getInt("key_user_info_version", 0);
        if (userInfoVersion > curVersion) {
            MyApplication.upgradeUserInfo();
            PreferenceHelper.setInt("key_user_info_version", userInfoVersion);
        }
    }

    private void ensureAdCacheDir() {
        adCacheDir = MyApplication.getInstance().getCacheDir().getPath() + "/ads/";
        File f = new File(adCacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**** 统计渠道 ****/
    private void reportChannel() {
        LogUtil.logInfoWithTag("HJW", "-------统计1");
        // The flag is set to TRUE only after the server accepts the channel, so a failed report is
        // tried again on the next launch.
        String doStatistics = PreferenceHelper.getPreferences().getString("NavigateActivity_doStatistics", "");
        if ("TRUE".equals(doStatistics)) {
            // 已经统计过了
            LogUtil.logInfoWithTag("HJW", "-------统计2");
        } else {
            // 开始进行统计
            Map<String, Object> data = new HashMap<>();

            // For example, channel abc is sent as huanzhe-abc.
            String channel_hz = "huanzhe-" + AppConfig.getInstance().channel;
            data.put("channel", channel_hz);
            LogUtil.logInfoWithTag("HJW", "-------统计3" + channel_hz);

            sendLegacyRequestWithLoading("/api/common/saveAppChannel", data, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String response) {
                    HttpRequestResponse resp = new BaseRequest().parseResponse(response);
                    LogUtil.logInfoWithTag("HJW", "-------统计4" + resp.result);
                    if (resp.result) { // 标记已经统计过了
                        PreferenceHelper.setString("NavigateActivity_doStatistics", "TRUE");
                    }
                }
            }, false);
        }
    }

    /**
     * Acts only on a dir under adCacheDir, and deletes only the direct children that isAdFile
     * accepts. Subfolders are not searched.
     */
    private void clearOldAds(String cacheDir) {
        if (!TextUtils.isEmpty(cacheDir) && cacheDir.startsWith(adCacheDir)) {
            File cacheDirFile = new File(cacheDir);
            if (cacheDirFile.exists()) {
                File[] adFiles = cacheDirFile.listFiles();
                if (adFiles != null && adFiles.length != 0) {
                    for (File f : adFiles) {
                        if (isAdFile(f)) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts files named ads_*.jpg inside adCacheDir, which is the pattern adImagePath produces.
     */
    private boolean isAdFile(File file) {
        if (file.getAbsolutePath().startsWith(adCacheDir)) {
            String fileName = file.getName();
            if (fileName.startsWith("ads_") && fileName.endsWith(".jpg")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names the file from the url's hashCode, so the same url always maps to the same file. For
     * example, a url whose hashCode is -42 becomes ads_-42.jpg.
     */
    private String adImagePath(String imageUrl) {
        String adImageName = "ads_" + imageUrl.hashCode() + ".jpg";
        return adCacheDir + File.separator + adImageName;
    }

    /**
     * The guide shows once per versionCode. Otherwise the ad request starts, and only an ad ready
     * within 2 s is shown; a later one is shown on the next launch from the cached image.
     */
    private void scheduleNavigation() {
        // key_guide is set to the current versionCode once the guide starts, and the next launch's
        // check reads that value.
        if (AppUtils.isUpdateAvailable("key_guide")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    migrateUserInfo();
                    Intent intent = new Intent(NavigateActivity.this, GuideViewActivity.class);
                    startActivity(intent);
                    PreferenceHelper.setInt("key_guide",
                            AppConfig.getInstance().versionCode);
                    finish();
                }
            }, 2000L);
        } else {// 如果不需要更新引导页面,才能更新没有打开的广告,"如有"会在下一次启动时显示
            // The request starts before the 2 s timer, so its response and any download can reach
            // pendingAd in time.
            requestAd();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingAd != null && pendingAd.isValid()) {
                        //收到广告详情且图片存在，显示可点击广告页
                        String filePath = adImagePath(pendingAd.getAdvertisementImageUrl());
                        // The file is checked again before opening the ad. If it is missing, the
                        // main screen opens instead.
                        if (!new File(filePath).exists()) {
                            goToMain();
                        } else {
                            openAdvertisement(pendingAd);
                        }
                    } else {//无广告，直接进主页面
                        goToMain();
                    }
                }
            }, 2000L);
        }
    }

    /**
     * Parsed both from the server response and from the base64-decoded cache record.
     */
    public static class AdInfo implements NoProguard {
        private String advertisementDetailUrl;
        private String advertisementImageUrl;

        public String getAdvertisementDetailUrl() {
            return advertisementDetailUrl;
        }

        public void setAdvertisementDetailUrl(String advertisementDetailUrl) {
            this.advertisementDetailUrl = advertisementDetailUrl;
        }

        public String getAdvertisementImageUrl() {
            return advertisementImageUrl;
        }

        public void setAdvertisementImageUrl(String advertisementImageUrl) {
            this.advertisementImageUrl = advertisementImageUrl;
        }

        public boolean isValid() {
            return !isInvalid();
        }

        /**
         * An ad with no image url is invalid. The detail url is not checked.
         */
        public boolean isInvalid() {
            return TextUtils.isEmpty(getAdvertisementImageUrl());
        }
    }
}
