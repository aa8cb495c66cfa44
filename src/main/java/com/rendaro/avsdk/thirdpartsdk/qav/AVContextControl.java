/*
 * Wraps one AVContext engine object and the IM login session behind it, and reports each
 * asynchronous outcome back to the owning QavsdkControl. The intended order is login, then
 * createContext and startContext, because login builds the StartParam that start hands to the
 * engine. Teardown runs through stopContext and logout. Login, logout and stop outcomes go back as
 * 0 for success and 1 otherwise, while start forwards the engine's own result code. Busy flags
 * drop repeated start or stop requests while one is running.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;

import com.rendaro.avsdk.util.LOG;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.openqq.IMSdkInt;

/**
 * 对底层AVContext进行封装控制，处理登录、登出、启动和停止上下文的异步回调
 */
class AVContextControl {
    private static final String TAG = "AvContextControl";

    private Context mContext = null;

    /**
     * True from the moment start is requested until its callback fires; a second startContext in
     * that window is ignored.
     */
    private boolean mIsInStartContext = false;

    private boolean mIsInStopContext = false;
    /**
     * Reset to false whenever a new context is created or the context is destroyed, so a fresh
     * context is never reported as already wired for rendering.
     */
    private boolean mHasSetRenderMgrAndHolder;

    private AVContext mAVContext = null;
    /**
     * Stays null until login runs, so startContext relies on login having been called first.
     */
    private AVContext.StartParam mConfig = null;

    /**
     * Read once inside login, so it must be set before login to have any effect.
     */
    private boolean testEnvStatus = false;
    private final QavsdkControl qavsdkControl;

    AVContextControl(Context context, QavsdkControl qavsdkControl) {
        this.mContext = context;
        this.qavsdkControl = qavsdkControl;
    }

    // 创建
    void createContext() {
        // Creating only when absent makes repeated calls harmless and keeps the render flag of an
        // existing context untouched.
        if (mAVContext == null) {
            mAVContext = AVContext.createInstance(mContext);
            setHasSetRenderMgrAndHolder(false);
        }
    }

    void startContext() {
        LOG.d(TAG, "startContext()");
        // Also relies on createContext having run, since mAVContext is dereferenced without a null
        // check.
        if (!mIsInStartContext) {
            mIsInStartContext = true;
            mAVContext.start(mConfig, new AVCallback() {
                @Override
                public void onComplete(int i, String s) {
                    LOG.d(TAG, "startContext result " + i);
                    // The busy flag is cleared before the owner is notified, so
                    // onStartContextCompleted may call startContext again.
                    mIsInStartContext = false;
                    qavsdkControl.onStartContextCompleted(i);
                }
            });
        }
    }

    void stopContext() {
        LOG.d(TAG, "stopContext");
        if (mIsInStopContext) {    // 正在停止，直接返回
            return;
        }

        // With no context there is nothing to stop, so code 1 is reported without touching the
        // engine.
        if (!hasAVContext()) {  // 没有上下文
            qavsdkControl.onStopContextCompleted(1);
            return;
        }

        // 有上下文
        if (qavsdkControl.isInEnterRoom() ) {  // 正在进入房间时，不去停止引擎，只销毁上下文
            // Destroying without stop() avoids stopping the engine while an entry is still
            // pending, yet the context is still released; this path reports code 1.
            destroyContext();
            qavsdkControl.onStopContextCompleted(1);
            return;
        }

        // 没有进入房间状态
        mIsInStopContext = true;
        mAVContext.stop();
        mIsInStopContext = false;
        destroyContext();
        qavsdkControl.onStopContextCompleted(0);
    }

    private void destroyContext() {  //销毁
        if (mAVContext != null) {
            mAVContext.destroy();
            mAVContext = null;
            LOG.d(TAG, "destroyContext OK");
        }
        // Runs even when no context existed, so the render flag always ends up false.
        setHasSetRenderMgrAndHolder(false);
    }

    boolean isInStartContext() {
        return mIsInStartContext;
    }

    boolean isInStopContext() {
        return mIsInStopContext;
    }

    /**
     * 是否已经创建过context
     */
    boolean hasAVContext() {
        return mAVContext != null;
    }

    AVContext getAVContext() {
        return mAVContext;
    }
    void login(QavAuthInfo loginInfo) {
        LOG.d(TAG, "login QavAuthInfo "+ loginInfo);
        if (testEnvStatus){
            TIMManager.getInstance().setEnv(1);
        }
        // The same app id goes in twice, as the int sdkAppId and as its decimal string appIdAt3rd;
        // for example, app id 12345 yields appIdAt3rd "12345".
        mConfig = new AVContext.StartParam();
        mConfig.sdkAppId = loginInfo.getAppId();
        mConfig.accountType = loginInfo.getAccountType();
        mConfig.appIdAt3rd = Integer.toString(loginInfo.getAppId());
        mConfig.identifier = loginInfo.getIdentifier();

        // The IM manager is initialised on every login before the user is built and the login is
        // sent.
        TIMManager.getInstance().init(mContext);
        TIMUser user = new TIMUser();
        user.setAccountType(loginInfo.getAccountType());
        user.setAppIdAt3rd(String.valueOf(loginInfo.getAppId()));
        user.setIdentifier(loginInfo.getIdentifier());
        TIMManager.getInstance().login(mConfig.sdkAppId, user, loginInfo.getUsersig(),
                new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        LOG.d(TAG, "login successfully. tiny id = " + IMSdkInt.get().getTinyId());
                        // The IM outcome is reduced to 0 for success or 1 for failure; the IM
                        // error code and description only reach the log.
                        qavsdkControl.onLoginCompleted(0);
                    }

                    @Override
                    public void onError(int i, String s) {
                        LOG.d(TAG, "login failed. code is " + i + " , desc is " + s);
                        qavsdkControl.onLoginCompleted(1);
                    }
                });
    }

    void logout() {

        LOG.d(TAG, "logout");
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LOG.d(TAG, "logout.onError s " + s);
                onLogout(false);
            }
            @Override
            public void onSuccess() {
                LOG.d(TAG, "logout.onSuccess");
                onLogout(true);
            }
        });
    }

    /**
     * Turns the logout outcome into the same 0/1 code that login uses.
     */
    private void onLogout(boolean result) {
        LOG.d(TAG, "onLogout result " + result);
        qavsdkControl.onLogoutCompleted(result ? 0 : 1);
    }

    void setTestEnvStatus(boolean status) {
        testEnvStatus = status;
    }

    /**
     * Each read is logged along with its value.
     */
    public boolean hasSetRenderMgrAndHolder() {
        LOG.d(TAG, "hasSetRenderMgrAndHolder " + mHasSetRenderMgrAndHolder);
        return mHasSetRenderMgrAndHolder;
    }

    public void setHasSetRenderMgrAndHolder(boolean mHasSetRenderMgrAndHolder) {
        LOG.d(TAG, "setHasSetRenderMgrAndHolder " + mHasSetRenderMgrAndHolder);
        this.mHasSetRenderMgrAndHolder = mHasSetRenderMgrAndHolder;
    }
}
