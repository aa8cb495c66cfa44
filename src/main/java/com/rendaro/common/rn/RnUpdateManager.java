/*
 * Keeps the app's React Native bundle up to date through a main-thread singleton. initBaseBundle
 * copies the bundled base zip out of assets and unpacks it into the bundle folder. checkUpdate
 * asks the server for patch information, downloads a patch zip, merges it with the base bundle
 * into the updated folder, and checks the MD5. If that leaves no updated bundle, it downloads and
 * unpacks a full bundle instead. The isReleasing and isUpdating flags stop two runs from
 * overlapping. failureCount, lastFailureTime and patchVersion pause non-forced checks after
 * repeated failures. Each check that gets past the early guards reports to the stored callback,
 * with whether an updated bundle file now exists.
 */
package com.rendaro.common.rn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.c.a.c.a.d_2;
import com.rendaro.common.service.RebootService;
import com.rendaro.common.util.FileUtils;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.activity.AdvertisementActivity;
import com.rendaro.nethospital.activity.GuideViewActivity;
import com.rendaro.nethospital.activity.NavigateActivity;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.model.RnPatchInfo;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.MultiDownloadCallback;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ReactNativeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * RN框架全量升级,基础补丁升级
 * <p>
 * 更新框架时,保留原来的框架资源，在新路径下存更新后框架源资源文件
 */

public class RnUpdateManager {
    private static RnUpdateManager instance;

    /**
     * 当前适配基础bundle版本
     */
    private static final String BASE_BUNDLE_VERSION = "5.2.2";
    /**
     * 基础资源是否正在初始化
     */
    private boolean isReleasing = false;
    /**
     * 是否正在更新补丁
     */
    private boolean isUpdating = false;

    /**
     * 补丁更新失败最大重试次数
     */
    private final long maxRetryCount = 3;
    /**
     * 最大重试间隔时间,3600s等于1h
     */
    private final long retryIntervalMillis = 3600000;
    /**
     * 补丁更新失败次数自增变量
     */
    private int failureCount = 0;
    /**
     * 最后失败时间戳
     */
    private long lastFailureTime = 0;
    /**
     * 更新回调
     */
    private Callback2<Boolean> callback;
    /**
     * 当前获取到最新补丁版本信息
     */
    private String patchVersion;
    /**
     * 白名单页面(该页面不能有弹窗)
     */
    private final List<String> activityWhitelist;

    /**
     * The listed activities are matched by canonical class name, and canUpdateOn refuses updates
     * on them.
     */
    private RnUpdateManager() {
        activityWhitelist = new ArrayList<>();
        activityWhitelist.add(NavigateActivity.class.getCanonicalName());
        activityWhitelist.add(AdvertisementActivity.class.getCanonicalName());
        activityWhitelist.add(GuideViewActivity.class.getCanonicalName());
    }

    /**
     * 判断当前页面是否可以更新(白名单页面不能弹窗)
     *
     * @param activity 页面
     * @return true:可以更新 false:不能更新
     */
    @MainThread
    public boolean canUpdateOn(Activity activity) {
        // False for null and for any listed activity; every other activity may trigger an update.
        return activity != null && activity.getClass() != null && !activityWhitelist.contains(activity.getClass().getCanonicalName());
    }

    /**
     * 获得实例
     */
    @MainThread
    public static RnUpdateManager getInstance() {
        // Created lazily with no locking, so calls are expected on the main thread only.
        if (instance == null) {
            instance = new RnUpdateManager();
        }
        return instance;
    }

    /**
     * 重置所有状态
     */
    @MainThread
    public void reset() {
        // Only the in-progress flags are cleared; failure counts, patchVersion and the callback
        // are kept.
        isReleasing = false;
        isUpdating = false;
    }

    /**
     * 初始化解压基础Bundle文件
     */
    @MainThread
    public void initBaseBundle(Context context, Callback2<Boolean> callback) {
        // While a release is already running, later calls are ignored and their callback is never
        // called.
        if (!isReleasing) {
            isReleasing = true;
            // The context must be at index 0 and the callback at index 1, because
            // UnzipBaseBundleTask reads them in that order.
            new UnzipBaseBundleTask().execute(context, callback);
        }
    }

    /**
     * 在ReactActivity的Resume状态判断是否要更新
     * <p>
     * 1. 若已经有更新后的bundle，则尝试重新加载，失败时重启App
     * <p>
     * 2. 否则在允许更新的页面触发一次静默更新
     */
    @MainThread
    public void checkOnResume(Activity activity) {
        // An existing updated bundle file takes priority: it is loaded rather than another update
        // being started.
        if (activity == null || activity.getClass() == null)
            return;
        if (hasUpdatedBundle()) {
            // 已经有更新后的bundle了
            try {
                // 尝试重新加载bundle实现动态更新
                ReactNativeManager.reloadBundle();
            } catch (Exception e) {
                // 重新加载失败,重启App
                RebootService.restartApp();
            }
        } else {
            // 没有更新的bundle,触发一次静默更新
            if (canUpdateOn(activity)) {
                // A silent check passes a null callback, which replaces any callback stored by an
                // earlier checkUpdate call.
                checkUpdate(false, null);
            }
        }
    }

    /**
     * 检测更新(更新bundle,从当前版本更新到最新版本)
     *
     * @param force    是否是强制更新(忽略频繁错误保护机制)
     * @param callback 更新完成后的回调,回调参数有无已更新的bundle
     */
    @MainThread
    public void checkUpdate(boolean force, Callback2<Boolean> callback) {
        // The callback is stored before the request, so any outcome reported by finishUpdate goes
        // to this caller.
        this.callback = callback;
        requestPatchInfo(force);
    }

    /**
     * 获取补丁版本
     *
     * @param force 是否是强制更新
     */
    private void requestPatchInfo(final boolean force) {
        // These early returns do not call the callback, so a caller skipped here never hears back.
        if (isReleasing || isUpdating) {
            LogUtil.logWarning("isBaseResReleasing " + isReleasing + " isUpdating " + isUpdating);
            return;
        }
        if (hasUpdatedBundle()) {
            LogUtil.logWarning("isUpdatedBundleFileValid true");
            return;
        }

        // Set before the network request so that a second call made while this one is in flight
        // stops at the guard above.
        isUpdating = true;
        Map<String, String> params = new HashMap<>();
        if (!ServerConfig.isDefaultServer()) {
            // 非默认服务器
            params.put("status", "2");
        }
        String localBundleVersion = PreferenceHelper.getString("key_rn_bundle_version");
        // Falls back to the base version when nothing has been stored, for example before
        // initBaseBundle has finished.
        if (TextUtils.isEmpty(localBundleVersion)) {
            localBundleVersion = BASE_BUNDLE_VERSION;
        }
        // For example, appCode 100 with no stored version gives appInfo "1_100_5.2.2".
        params.put("appInfo", String.format("1_%s_%s", AppConfig.getInstance().appCode, localBundleVersion));
        final BaseRequest request = new BaseRequest();
        request.requestWithListener("/api/patchs/getPatchVersion", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                HttpRequestResponse baseResponse = request.parseResponse(response);
                // A server error or an invalid patch counts as a failure and raises failureCount.
                if (!baseResponse.result) {
                    onUpdateFailed();
                    return;
                }
                RnPatchInfo patchInfo = (RnPatchInfo) request.parseElement(baseResponse.data, RnPatchInfo.class);
                if (patchInfo == null || patchInfo.isInvalid()) {
                    onUpdateFailed();
                    return;
                }
                // A forced check skips the whole pause logic and does not record patchVersion.
                if (!force) {
                    // 非强制更新
                    boolean isNewVersion = !TextUtils.equals(patchVersion, patchInfo.getPatch_version());
                    // 记录patch版本
                    if (isNewVersion) {
                        // A patch version different from the last one seen resets the failure
                        // count, so a new patch is always tried.
                        failureCount = 0;
                        patchVersion = patchInfo.getPatch_version();
                    }

                    // lastFailureTime is written only in this block. The first time the count
                    // reaches 3, the time since 0 is over an hour, so the count resets and the
                    // download goes ahead. Three more failures within the hour after that point
                    // then stop further checks until the hour has passed.
                    if (failureCount >= maxRetryCount) {
                        // 多次更新失败后,暂停更新1小时
                        LogUtil.logWarning(String.format(Locale.getDefault(),
                                "更新补丁时发生错误的次数已超过%d次", maxRetryCount));
                        if (System.currentTimeMillis() - lastFailureTime < retryIntervalMillis) {
                            // 失败次数达到阈值并且未超过暂停时间,暂停更新
                            finishUpdate();
                            return;
                        } else {
                            // 已过暂停时间,记录时间并重置错误次数
                            lastFailureTime = System.currentTimeMillis();
                            failureCount = 0;
                        }
                    }
                }
                downloadPatch(patchInfo, RnBundlePaths.DOWNLOAD_PATCH_ZIP);
            }
        });
    }

    /**
     * 下载(补丁更新包)
     *
     * @param patchInfo 补丁更新信息
     * @param filePath  下载到的文件位置
     */
    private boolean downloadPatch(final RnPatchInfo patchInfo, final String filePath) {
        // A patch with no expected MD5 cannot be verified, so it counts as a failure before
        // anything is downloaded.
        if (TextUtils.isEmpty(patchInfo.getMd5_bundle())) {
            onUpdateFailed();
            return false;
        }
        // A zip left over from an earlier attempt is removed, so the download starts from an empty
        // file.
        FileUtils.deletePath(filePath);
        LogUtil.logWarning("Begin download RN patch RnPatchInfo is " + patchInfo.toString());
        new MultiDownloadCallback(patchInfo.getPatch_url(), filePath, new d_2<File>() {
            @Override
            public void onSuccess(com.c.a.c.d_2<File> result) {
                LogUtil.logWarning("Download RN patch success");
                // Even after the download reports success, the file must exist before the patch is
                // applied; otherwise the attempt counts as a failure.
                if (result.a.exists()) {
                    new ApplyPatchTask(patchInfo, filePath).execute();
                } else {
                    onUpdateFailed();
                }
            }

            @Override
            public void onFailure(com.c.a.b.b_2 error, String msg) {
                LogUtil.logWarning("Download RN patch failed");
                LogUtil.logWarningWithTag("RnUpdateHelper", "============" + msg);
                LogUtil.logWarningWithTag("RnUpdateHelper", "====" + error.toString());
                onUpdateFailed();
            }
        }, null).download();
        return true;
    }

    /**
     * 下载(全量更新包)
     */
    private boolean downloadFullBundle(final RnPatchInfo patchInfo) {
        // Failures on the full-bundle path call finishUpdate rather than onUpdateFailed, so they
        // do not raise failureCount.
        if (TextUtils.isEmpty(patchInfo.getMd5_bundle())) {
            finishUpdate();
            return false;
        }
        final String downloadDir = RnBundlePaths.getRootDir() + "download";
        // For example, version 5.3.0 gives the file download/full-bundle-5.3.0.zip under the root
        // folder.
        final String filePath = downloadDir
                + File.separator +
                String.format("full-bundle-%s.zip", patchInfo.getPatch_version());
        // The version string goes into the file name, so the path is refused if it resolves
        // outside the download folder.
        if (!isInsideDir(filePath, downloadDir)) {
            finishUpdate();
            return false;
        }
        FileUtils.deletePath(filePath);
        LogUtil.logWarning("Begin download RN full bundle...");
        new MultiDownloadCallback(patchInfo.getBundle_url(), filePath, new d_2<File>() {
            @Override
            public void onSuccess(com.c.a.c.d_2<File> result) {
                LogUtil.logWarning("Download RN full bundle success");
                applyFullBundle(patchInfo, filePath);
            }

            @Override
            public void onFailure(com.c.a.b.b_2 error, String msg) {
                LogUtil.logWarning("Download RN full bundle failed");
                LogUtil.logWarningWithTag("RnUpdateHelper", "============" + msg);
                LogUtil.logWarningWithTag("RnUpdateHelper", "====" + error.toString());
                finishUpdate();
            }
        }, null).download();
        return true;
    }

    /**
     * 解压下载的更新包
     * <p>
     * 静态资源移动到更新目录下
     * <p>
     * 删除原来的基础包
     *
     * @param patchInfo     补丁信息
     * @param bundleZipPath 下载的更新包路径与名称
     */
    private void applyFullBundle(final RnPatchInfo patchInfo, final String bundleZipPath) {
        // The updated folder is cleared on the calling thread before unzipping starts, so
        // leftovers from a failed patch cannot mix with the full bundle.
        FileUtils.deletePath(RnBundlePaths.UPDATED_DIR);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // If unzipping fails, nothing is moved, and finishUpdate reports false because no
                // updated bundle file exists.
                if (FileUtils.unzipFile(bundleZipPath, RnBundlePaths.UPDATED_DIR)) {
                    // 校验文件md5是否正确
                    String newBundlePath = RnBundlePaths.UPDATED_DIR + "bundle/index.android.bundle";
                    // If the hash does not match, both the updated folder and the base folder are
                    // deleted, leaving no bundle on disk.
                    if (!AppUtils.verifyFileHash(newBundlePath, patchInfo.getMd5_bundle())) {
                        // 更新的包不可用,删除
                        FileUtils.deletePath(RnBundlePaths.UPDATED_DIR);

                        // 同时删除基础包
                        FileUtils.deletePath(RnBundlePaths.BASE_BUNDLE_DIR);
                    } else {
                        // 记录新Bundle的版本号
                        PreferenceHelper.setString("key_rn_bundle_new_version", patchInfo.getPatch_version());
                        try {
                            // Moves the bundle file from updated/bundle up to the top of the
                            // updated folder, which is the path hasUpdatedBundle checks.
                            org.apache.commons.io.FileUtils.moveFileToDirectory(new File(newBundlePath), new File(RnBundlePaths.UPDATED_DIR), true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // 移动该目录下所有资源到RnBundlePaths.UPDATED_DIR
                        String resPathString = RnBundlePaths.UPDATED_DIR + "bundle/res/";
                        File resFile = new File(resPathString);
                        File updateBundlePathFile = new File(RnBundlePaths.UPDATED_DIR);
                        // Only subfolders of res are moved up; files directly inside res are
                        // deleted with the bundle folder below.
                        if (resFile.isDirectory()) {
                            for (File item : resFile.listFiles()) {
                                if (item.isDirectory()) {
                                    try {
                                        org.apache.commons.io.FileUtils.moveDirectoryToDirectory(item, updateBundlePathFile, true);
                                    } catch (IOException e) {
                                        LogUtil.logDebug(e.toString());
                                    }
                                }
                            }
                        }

                        // The base folder is removed as well, so from now on the updated folder is
                        // the only copy of the bundle.
                        FileUtils.deletePath(RnBundlePaths.UPDATED_DIR + "bundle");
                        // 删除原来的基础包,以当前更新包为准
                        FileUtils.deletePath(RnBundlePaths.BASE_BUNDLE_DIR);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Both normal completion and cancellation clear isUpdating and report, so the
                // callback hears the result in either case.
                finishUpdate();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                finishUpdate();
            }

            @Override
            protected void onCancelled(Void aVoid) {
                super.onCancelled(aVoid);
                finishUpdate();
            }
        }.execute();
    }

    /**
     * 判断文件路径是否位于指定文件夹内
     */
    private static boolean isInsideDir(String path, String dir) {
        try {
            // A separator is added so that a sibling folder with the same prefix does not match.
            // For example, download/ does not match download2/x. Canonical paths also resolve any
            // ".." parts first.
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as being outside.
            return false;
        }
    }

    /**
     * 检查是否存在更新的bundle
     */
    public boolean hasUpdatedBundle() {
        // Only the file's existence is checked; its content is not. When the file is missing, the
        // stored MD5 is also cleared.
        if (!new File(RnBundlePaths.UPDATED_BUNDLE_FILE).exists()) {
            PreferenceHelper.setString("key_rn_updated_bundle_md5", "");
            return false;
        }
        return true;
    }

    /**
     * 更新失败的处理逻辑
     */
    private void onUpdateFailed() {
        // This is the only place failureCount goes up; requestPatchInfo reads it to decide whether
        // to pause.
        failureCount++;
        finishUpdate();
    }

    /**
     * 更新补丁结束,回调通知调用者
     */
    private void finishUpdate() {
        // The callback is kept after reporting, so a later run without a new checkUpdate call
        // reports to it again.
        isUpdating = false;
        if (callback != null) {
            callback.callback(hasUpdatedBundle());
        }
    }

    /**
     * 解压补丁文件并与基础包合并
     */
    private class ApplyPatchTask extends AsyncTask<RnPatchInfo, Void, Void> {
        /**
         * The patch and zip path come through the constructor; execute() is called with no
         * arguments, so params is empty.
         */
        private RnPatchInfo patchInfo;
        private String bundleZipPath;

        ApplyPatchTask(RnPatchInfo patchInfo, String bundleZipPath) {
            this.patchInfo = patchInfo;
            this.bundleZipPath = bundleZipPath;
        }

        @Override
        protected Void doInBackground(RnPatchInfo... params) {

            // 删除旧的补丁文件
            FileUtils.deletePath(RnBundlePaths.getRootDir() + "updated");
            // The stored new version is cleared first; onPostExecute writes it again only if an
            // updated bundle file exists at the end.
            PreferenceHelper.setString("key_rn_bundle_new_version", "");
            if (FileUtils.unzipFile(bundleZipPath, RnBundlePaths.getRootDir() + "updated")) {
                // 合并补丁与基础Bundle,生成新版本Bundle到updated目录下
                final String newBundlePath = RnBundlePaths.UPDATED_BUNDLE_FILE + ".tmp";
                FileUtils.deletePath(newBundlePath);
                // The merge reads the base bundle file, so initBaseBundle must have unpacked it
                // before a patch is applied.
                FileUtils.mergePatch(RnBundlePaths.BASE_BUNDLE_FILE, RnBundlePaths.PATCH_FILE, newBundlePath);

                // 删除补丁
                FileUtils.deletePath(RnBundlePaths.PATCH_FILE);

                // 校验文件md5是否正确
                if (!AppUtils.verifyFileHash(newBundlePath, patchInfo.getMd5_bundle())) {
                    LogUtil.logDebug("合并后的bundle文件的md5值不正确");
                    // On a mismatch, the download and updated folders are removed, which leads
                    // onPostExecute to try the full bundle.
                    FileUtils.deletePath(RnBundlePaths.getRootDir() + "download");
                    FileUtils.deletePath(RnBundlePaths.UPDATED_DIR);
                } else {

                    // 记录新Bundle的md5值
                    PreferenceHelper.setString("key_rn_updated_bundle_md5", patchInfo.getMd5_bundle());
                    try {
                        // If this move fails, the final file does not exist, and onPostExecute
                        // falls back to the full bundle.
                        org.apache.commons.io.FileUtils.moveFile(new File(newBundlePath), new File(RnBundlePaths.UPDATED_BUNDLE_FILE));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 移动该目录下所有资源到RnBundlePaths.UPDATED_DIR
                    String resPathString = RnBundlePaths.UPDATED_DIR + "res";
                    File resFile = new File(resPathString);
                    if (resFile.exists()) {
                        for (File item : resFile.listFiles()) {
                            if (item.isDirectory()) {
                                try {
                                    org.apache.commons.io.FileUtils.moveDirectoryToDirectory(item, new File(RnBundlePaths.UPDATED_DIR), true);
                                } catch (IOException e) {
                                    LogUtil.logDebug(e.toString());
                                }
                            }
                        }

                        // File.delete removes only an empty folder, so res stays if any plain
                        // files are left inside it.
                        resFile.delete();
                    }
                    FileUtils.deletePath(RnBundlePaths.getRootDir() + "download");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LogUtil.logWarning("Apply RN patch finish");
            // isUpdating stays true while the fallback download runs, and downloadFullBundle or
            // applyFullBundle then calls finishUpdate.
            if (hasUpdatedBundle()) {
                PreferenceHelper.setString("key_rn_bundle_new_version", patchInfo.getPatch_version());
                finishUpdate();
            } else {
                // 补丁有问题无法应用,下载全量更新包
                // 设置新版本号为空
                PreferenceHelper.setString("key_rn_bundle_new_version", "");
                downloadFullBundle(patchInfo);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finishUpdate();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            finishUpdate();
        }
    }

    /**
     * 解压原始基础包Bundle到缓存目录(下次再进行更新时,直接在此基础上打补丁)
     * <p>
     * 如果失败就删除文件,下次进来重新释放
     */
    private class UnzipBaseBundleTask extends AsyncTask<Object, Void, Void> {
        /**
         * Read from params[1] on the worker thread; onPostExecute runs after doInBackground
         * returns and sees it set.
         */
        private Callback2<Boolean> callback;

        @Override
        protected Void doInBackground(Object... params) {
            this.callback = (Callback2<Boolean>) params[1];
            String rootPath = RnBundlePaths.getRootDir();
            // The old bundle folder and any old zip are cleared first, so a half-finished earlier
            // release is not left mixed in.
            FileUtils.deletePath(RnBundlePaths.getRootDir() + "bundle");
            FileUtils.deletePath(rootPath + "rnBundle-5.2.2.zip");
            // Each failure path deletes the copied zip, so the next call starts the release again
            // from the start.
            if (!FileUtils.copyAssetFile(((Context) params[0]), rootPath, "rnBundle-5.2.2.zip")) {
                FileUtils.deletePath(rootPath + "rnBundle-5.2.2.zip");
            } else {
                // 解压文件
                if (!FileUtils.unzipFile(rootPath + "rnBundle-5.2.2.zip", rootPath)) {
                    FileUtils.deletePath(rootPath + "rnBundle-5.2.2.zip");
                } else {
                    // 移动该目录下所有资源
                    String resPathString = rootPath + "bundle" + File.separator + "res" + File.separator;
                    File resFile = new File(resPathString);
                    File baseBundlePathFile = new File(rootPath + "bundle" + File.separator);
                    // Moves each resource subfolder from bundle/res up into bundle, then removes
                    // res and the zip.
                    for (File item : resFile.listFiles()) {
                        if (item.isDirectory()) {
                            try {
                                org.apache.commons.io.FileUtils.moveDirectoryToDirectory(item, baseBundlePathFile, true);
                            } catch (IOException e) {
                                LogUtil.logDebug(e.toString());
                            }
                        }
                    }

                    FileUtils.deleteRecursive(resFile);
                    FileUtils.deletePath(rootPath + "rnBundle-5.2.2.zip");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isReleasing = false;
            // The base version is recorded and true is reported whatever the outcome of the steps
            // above.
            PreferenceHelper.setString("key_rn_bundle_version", BASE_BUNDLE_VERSION);
            if (callback != null) {
                callback.callback(true);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation also clears the flag and reports true, but it does not record the base
            // version.
            isReleasing = false;
            if (callback != null) {
                callback.callback(true);
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            isReleasing = false;
            if (callback != null) {
                callback.callback(true);
            }
        }
    }
}
