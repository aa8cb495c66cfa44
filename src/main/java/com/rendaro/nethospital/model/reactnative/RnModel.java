/*
 * Exposes native Android actions to React Native JavaScript under the module name "android". JS
 * either calls a dedicated @ReactMethod, or calls one of the rnInvokeNative variants, which all
 * pass a string type and an untyped parameter into one switch that runs on the main looper. Most
 * actions look up the current activity when they run and do nothing when there is none; otherwise
 * they start a screen, sometimes for a request code that the calling activity receives. Several
 * actions first wait for a login callback, for HelpWordsLoader to deliver server URLs in a
 * DailPurchasingService, or both. The instance holds one shared progress dialog and the path of
 * the last camera capture, and the static dismissDialog reaches the registered instance through
 * MyApplication.
 */
package com.rendaro.nethospital.model.reactnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ImageCaptureHelper;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.ArticleInfoActivity;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.InviteActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.PhotoSelectActivity;
import com.rendaro.nethospital.activity.RecordActivity;
import com.rendaro.nethospital.activity.ToPay4ProductActivity;
import com.rendaro.nethospital.activity.ToPayActivity;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.activity.team.TeamListActivity;
import com.rendaro.nethospital.activity.vipmall.ExpertListActivity;
import com.rendaro.nethospital.callback.LoginCallback2;
import com.rendaro.nethospital.data.BindSelectPatient;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.data.SelectPatient;
import com.rendaro.nethospital.data.SuccessInfo;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PayHelper;
import com.rendaro.nethospital.helper.StorageHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ReactNativeManager;

import java.util.HashMap;
import java.util.Map;

public class RnModel extends ReactContextBaseJavaModule {

    /**
     * Bound to the main looper because bridge calls arrive on the React native-modules thread,
     * while dialogs, toasts and activity starts belong on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Same context the superclass receives; used to build Intents, reach the JS event emitter and
     * start activities when no activity is current.
     */
    private ReactApplicationContext mContext;
    /**
     * The single loading dialog shared by every HUD request; null until first shown and again
     * after a dismiss, and compared against the current activity before reuse.
     */
    private AlertDialog mProgressDialog;
    /**
     * Set by takePhoto just before the camera starts and readable through the getter; only the
     * latest path is kept, so a second takePhoto overwrites the first.
     */
    private String takedPhotoPath;

    public RnModel(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * Lets code without a module reference close the loading dialog; does nothing when the package
     * has no model yet. It runs dismissProgressDialog on the calling thread, not through the
     * handler.
     */
    public static void dismissDialog() {
        RnModel model = MyApplication.getRnPackage().getRnModel();
        if (model != null) {
            model.dismissProgressDialog();
        }
    }

    public ReactApplicationContext getContext() {
        return mContext;
    }

    /**
     * Adds no constants of its own, so JS sees only what the base class supplies.
     */
    @Override
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }

    /**
     * JS reaches this module as NativeModules.android, so changing this string breaks every JS
     * call site.
     */
    @Override
    public String getName() {
        return "android";
    }

    /**
     * 给bundle传递参数
     *
     * @param eventName
     *            事件名称
     */
    @Deprecated
    public void nativeCallRn(String eventName) {
        // Delegates with an empty-string payload instead of null.
        nativeCallRn(eventName, "");
    }

    /**
     * 给bundle传递参数
     *
     * @param eventName
     *            事件名称
     * @param params
     *            参数
     */
    @Deprecated
    public void nativeCallRn(String eventName, Object params) {
        LogUtil.logWarning("eventName=" + eventName + " , params=" + params);
        // Emits through the RCTDeviceEventEmitter JS module of the current React context; JS
        // listeners subscribed under eventName receive params, which must be a type the bridge can
        // serialize.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * A bridge method has one fixed signature per argument type, so each rnInvokeNative variant
     * feeds the same dispatcher and JS picks the one that matches its second argument. This one
     * sends null, which every case that checks params treats as nothing to do.
     */
    @ReactMethod
    public void rnInvokeNativeWithoutParams(String type, Callback callback) {
        _rnInvokeNative(type, null, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithBoolean(String type, Boolean params, Callback callback) {
        // A Boolean reaches the switch as it is; its toString is "true" or "false", which the HUD
        // case tests.
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNative(String type, String params, Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithCallback(String type, Callback params, Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithMap(String type, ReadableMap params, Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithArray(String type, ReadableArray params, Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    /**
     * Posts the dispatch instead of running it, so the switch and everything it calls run on the
     * main thread. Because of this delay, getCurrentActivity is read when the Runnable runs, not
     * when JS made the call.
     */
    private void _rnInvokeNative(final String type, final Object params, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                _rnInvokeNativeOnMainThread(type, params, callback);
            }
        });
    }

    /**
     * react在js中调用方法-回调给android
     *
     * @param type
     *            回调类型
     * @param params
     *            回调参数
     * @param callback
     *            回调监听
     */
    @MainThread
    private void _rnInvokeNativeOnMainThread(String type, Object params, Callback callback) {
        // Only the loginStatus case invokes the callback; every other type leaves JS without an
        // answer.
        LogUtil.logWarning("type:" + type + "; params:" + params);
        // type must be non-null, because switching on a null String throws NullPointerException.
        switch (type) {
            case "loginStatus": // 是否登录
                // Answers through the callback right away, asking for the login state without the
                // login screen.
                isLogin(callback);
                break;
            case "settingLabel":
                // Ignores params and opens the label-setting page for request code 11.
                startActivityForResult();
                break;
            case "HUD": // 显示/隐藏加载框
                // A value isTrueValue accepts shows the dialog. Otherwise a value isBooleanValue
                // accepts hides it, and anything else or a missing param leaves it unchanged.
                if (params != null) {
                    if (CommonUtils.isTrueValue(params.toString())) {
                        showProgressDialog();
                    } else if (CommonUtils.isBooleanValue(params.toString())) {
                        dismissProgressDialog();
                    }
                }
                break;
            case "login":
                // Same path as calling checkLoginStatusOrLogin from JS.
                checkLoginStatusOrLogin(); // 未登录，调登录页面
                break;
            case "web":
                // params is used as the URL, so this case requires a non-null params.
                CommonWebviewActivity.start(getCurrentActivity(), params.toString()); // 通用webview显示
                break;
            case "pay": // 调用native的支付功能
                if (params != null) {
                    // directPay posts the payment to the handler again before starting it.
                    directPay(params.toString());
                }
                break;

            case "paySuccess": // 支付成功跳转到支付结果页
                if (params != null) {
                    BaseRequest request = new BaseRequest();
                    // params is JSON text that is parsed into SuccessInfo; the parsed object and
                    // its order info must be non-null for the chained getters below.
                    SuccessInfo successInfo = (SuccessInfo) request.parseJson(String.valueOf(params), SuccessInfo.class);
                    intent2PaySuccessActivity(successInfo.getOrderInfo().getOrderId(), successInfo.getBizId(), successInfo.getBizType(),
                            successInfo.getOrderDetailUrl());
                }
                break;
            case "bindSelectPatient":
                if (params != null) {
                    // Parses a patient id and member card from the JSON and opens the visitor list
                    // with both as query parameters.
                    BindSelectPatient bindSelectPatient = (BindSelectPatient) new BaseRequest().parseJson(String.valueOf(params), BindSelectPatient.class);
                    toGetMemberInfo(bindSelectPatient.getPatientId(), bindSelectPatient.getMemberCard());
                }
                break;
            case "selectPatient":
                if (params != null) {
                    SelectPatient selectPatient = (SelectPatient) new BaseRequest().parseJson(String.valueOf(params), SelectPatient.class);
                    // Opens the visitor list in purchase mode for the parsed patient and product.
                    selectMemebr(selectPatient.getPatientId(), selectPatient.getProductId());
                }
                break;
            case "joinMember": // 加入会员
                jump2JoinMember();
                break;
            case "freeConsult": // 免费咨询
                freeConsult();
                break;
            case "selectMallTab":
                // String.valueOf turns a missing params into the text "null", which is passed on
                // as the tab name; the same holds for the other String.valueOf cases below.
                selectMallTab(String.valueOf(params));
                break;
            case "selectArticleTab":
                selectArticleTab(String.valueOf(params));
                break;
            case "selectMainConsult":
                selectMainConsult();
                break;
            // Both types open the same diagnosis screen.
            case "toDiagnosis":
            case "rapidConsult":
                toDiagnosis();
                break;
            case "call":
                if(params != null) {
                    String phoneNumber = String.valueOf(params);
                    // Dials at once, without the confirmation dialog that telCall shows.
                    CommonUtils.dialPhone(getCurrentActivity(), phoneNumber); // 拨打电话
                }
                break;
            case "doctorDetail":
                doctorDetail(String.valueOf(params));
                break;
            case "articleDetail":
                jump2ArticleDetail(String.valueOf(params));
                break;
            case "UMEvent":
                // Records the text of params as an analytics event using the module context;
                // UMClick below records it as a page instead.
                AnalyticsUtil.trackEvent(mContext, String.valueOf(params));
                break;
            case "UMClick":
                AnalyticsUtil.trackPage(String.valueOf(params));
                break;
            case "findDoctor":
                findDoctor();
                break;
            case "invitation":
                toInvitation();
                break;
            case "consultReport":
                toRecord();
                break;
            // Unrecognized types are dropped silently; a new JS action needs its own case here.
            default:
                break;
        }
    }

    /**
     * The current activity is looked up only inside a successful login callback, so the record
     * screen opens over whatever is in front at that point; isSuccess false does nothing.
     */
    private void toRecord(){
        MyApplication.doAfterLogin(new LoginCallback2() {
            @Override
            public void whenLoginBack(boolean isSuccess) {
                if (isSuccess) {
                    Activity activity = getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, RecordActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * 切换商城标签
     *
     * @param targetTab
     *            目标标签
     */
    private void selectMallTab(String targetTab) {
        final Activity activity = getCurrentActivity();
        // If the front screen is not a live MainDrawerActivity, MainDrawerActivity is started from
        // it (from the application context in a new task when there is none) with CLEAR_TOP and
        // told through extras which tab to open. Otherwise the tab is switched in place.
        if (activity == null || !(activity instanceof MainDrawerActivity) || activity.isFinishing()) {
            // The intent targets the component from the application context, but it is started
            // from the activity when one exists.
            Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
            // Worked flags: no activity gives CLEAR_TOP|NEW_TASK, while a different live activity
            // or a finishing drawer gives CLEAR_TOP alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (activity == null ? Intent.FLAG_ACTIVITY_NEW_TASK : 0));
            intent.putExtra("jumpType", "mall");
            intent.putExtra("targetTab", targetTab);
            (activity == null ? mContext : activity).startActivity(intent);
            return;
        }

        ((MainDrawerActivity) activity).openMallTab(targetTab);
    }

    /**
     * 切换文章标签
     *
     * @param targetTab
     *            目标标签
     */
    private void selectArticleTab(String targetTab) {
        final Activity activity = getCurrentActivity();
        // Same decision as selectMallTab. A live MainDrawerActivity in front switches tab in
        // place; otherwise the drawer is restarted with CLEAR_TOP, adding NEW_TASK only when no
        // activity exists to start it from.
        if (activity == null || !(activity instanceof MainDrawerActivity) || activity.isFinishing()) {
            Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (activity == null ? Intent.FLAG_ACTIVITY_NEW_TASK : 0));
            intent.putExtra("jumpType", "articleList");
            intent.putExtra("targetTab", targetTab);
            (activity == null ? mContext : activity).startActivity(intent);
            return;
        }

        ((MainDrawerActivity) activity).openArticleTab(targetTab);
    }

    /**
     * Unlike the tab methods, this always starts MainDrawerActivity, even when it is already in
     * front. CLEAR_TOP removes activities above an existing instance in the task, and the consult
     * jumpType extra carries the target.
     */
    private void selectMainConsult() {
        final Activity activity = getCurrentActivity();
        Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (activity == null ? Intent.FLAG_ACTIVITY_NEW_TASK : 0));
        intent.putExtra("jumpType", "consult");
        (activity == null ? mContext : activity).startActivity(intent);
    }

    /**
     * Three branches: with no dialog yet, build one. With a dialog whose owner activity differs
     * from the current one, dismiss it and build a new one. Otherwise show the existing dialog
     * again. Nothing happens while there is no current activity or it is finishing.
     */
    private void showProgressDialog() {
        final Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            if (mProgressDialog == null) {
                showNewDialog(activity);
            } else if (mProgressDialog.getOwnerActivity() != activity) {
                dismissProgressDialog();
                showNewDialog(activity);
            } else {
                mProgressDialog.show();
            }
        }
    }

    /**
     * The field is assigned before show, so it holds the new dialog even if showing fails.
     * Touching outside does not cancel it, so it stays up until dismissProgressDialog runs or the
     * system closes it.
     */
    private void showNewDialog(@NonNull Activity activity) {
        mProgressDialog = new AlertDialog.Builder(activity, R.style.DialogTheme).create();
        mProgressDialog.setCanceledOnTouchOutside(false);
        try {
            // show comes first because an AlertDialog installs its own content the first time it
            // is shown; setting R.layout.dialog afterwards replaces that content with the custom
            // layout.
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog);
        } catch (NullPointerException ignored) {
            // 忽略对话框显示时的空指针异常
        }
    }

    /**
     * Public so the static dismissDialog can reach it. It acts only on a showing dialog; one that
     * exists but is hidden keeps its field set for reuse by showProgressDialog.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 对话框的窗口可能已不在window manager中
                LogUtil.logDebug(e.toString());
            } finally {

                // Cleared even when dismiss threw, so the next show builds a fresh dialog instead
                // of reusing one whose window is gone.
                mProgressDialog = null;
            }
        }
    }

    @ReactMethod
    private void jump2Detail(String url) {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, CommonWebviewActivity.class);
        // NEW_TASK is set even though an activity starts the intent; the url extra names the page
        // to load.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * 跳转到推荐文章详情
     *
     * @param url
     *            文章id
     */
    @ReactMethod
    public void jump2ArticleDetail(String url) {
        // The argument is put under the articleId extra; through the articleDetail case a missing
        // param arrives as the text "null".
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(mContext, ArticleInfoActivity.class);
        intent.putExtra("articleId", url);
        activity.startActivity(intent);
    }

    /**
     * 跳转到邀请好友页面
     */
    private void toInvitation() {
        // Opens the invite page directly, with no login check, unlike the record and consult
        // actions.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(mContext, InviteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 通用跳到rn页面
     *
     * @param type
     *            跳转类型
     */
    @ReactMethod
    public void jump2React(String type) {
        // Sends only the type extra to CommonReactActivity; other methods here open the same
        // activity with a type plus a title, such as memberDetail, settingLabel, bindMemberCard
        // and consult.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(mContext, CommonReactActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * 跳转到产品详情页面
     *
     * @param productId
     *            产品id
     */
    @ReactMethod
    public void jump2product(String productId) {
        // Uses the fixed type memberDetail with a product-detail title; productId is passed as
        // given.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(mContext, CommonReactActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("type", "memberDetail");
        intent.putExtra("title", "产品详情");
        activity.startActivity(intent);
    }

    /**
     * 调用当前activity的finish方法
     */
    @ReactMethod
    public void finish() {
        // Called directly on the bridge thread, not through the handler, and closes whatever
        // activity is current at that moment.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 调用有返回值的finishActivity并返回一个RESULT_OK
     */
    @ReactMethod
    public void finishActivityForResult() {
        // The empty Intent carries no data, so the waiting activity sees only RESULT_OK.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * 设置标签：带回调的接口
     */
    @ReactMethod
    public void startActivityForResult() {
        // Reached both from JS on the bridge thread and from the settingLabel case on the main
        // thread. It emits refreshData to JS before launching, and request code 11 routes the
        // outcome to the originating activity's onActivityResult.
        final Activity originActivity = getCurrentActivity();
        if (originActivity != null) {
            LogUtil.logWarning("startActivityForResult currentActivity " + originActivity.getClass().getCanonicalName());
            Intent intent = new Intent(mContext, CommonReactActivity.class);
            intent.putExtra("type", "settingLabel");
            intent.putExtra("title", "设置标签");
            ReactNativeManager.emitEvent("refreshData"); // 通知刷新数据
            originActivity.startActivityForResult(intent, 11);
        }
    }

    /**
     * 拨打电话
     */
    @ReactMethod
    public void rnCallNative(String phoneNumber) {
        // Dials without confirmation when an activity is current, and does nothing otherwise.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            CommonUtils.dialPhone(activity, phoneNumber);
        }
    }

    /**
     * 加入会员 - 在JavaScriptObject中实现
     */
    @ReactMethod
    @Deprecated
    public void jump2JoinMember() {
        // Delegates to JavaScriptObject.joinMember, reading the current activity twice: once for
        // the constructor and once for the call.
        JavaScriptObject js = new JavaScriptObject(getCurrentActivity(), null);
        js.joinMember(getCurrentActivity());
    }

    /**
     * 购买会员卡
     */
    @ReactMethod
    public void buyMembershipCard(final String productId, final String orderAmount, final String orderName, final String productNum,
            final String medicareCardNumber, final String medicareCardUsername, final String productWaittingDay, final String patientId,
            final String channelName, final String memberCardInfoType) {
        // After a successful login, the ten JS strings go unchanged into the ToPay builder. from
        // is fixed at 100, bizType at "14", and the product pay page starts for request code 117
        // on the activity current at that time.
        MyApplication.doAfterLogin(new LoginCallback2() {
            @Override
            public void whenLoginBack(boolean isSuccess) {
                if (isSuccess) {
                    Activity activity = getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    ToPayActivity.ToPayIntentBuilder builder = new ToPayActivity.ToPayIntentBuilder();
                    builder.setFrom(100);
                    builder.setBizType("14");
                    builder.setProductId(productId);
                    builder.setOrderAmount(orderAmount);
                    builder.setOrderName(orderName);
                    builder.setProductNum(productNum);
                    builder.setProductWaittingDay(productWaittingDay);
                    builder.setMedicareCardUsername(medicareCardUsername);
                    builder.setMedicareCardNumber(medicareCardNumber);
                    builder.setPatientId(patientId);
                    builder.setChannelName(channelName);
                    builder.setMemberCardInfoType(memberCardInfoType);
                    ToPay4ProductActivity.start(activity, builder, 117);
                }
            }
        });
    }

    /**
     * 跳转到我的钱包
     */
    @ReactMethod
    public void to_wallet() {
        // Posted to the main thread, then waits for HelpWordsLoader to hand over the server URLs;
        // the activity is looked up inside that callback, and the wallet URL opens in the shared
        // web view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService mHelpwordsData) {
                        Activity activity = getCurrentActivity();
                        if (activity != null) {
                            CommonWebviewActivity.start(activity, mHelpwordsData.getWalletUrl());
                        }
                    }
                });
            }
        });
    }

    /**
     * 跳转到CP医院列表
     */
    @ReactMethod
    public void showCPHospitalList() {
        // Same chain as to_wallet, but opens the CP hospital list URL.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService mHelpwordsData) {
                        Activity activity = getCurrentActivity();
                        if (activity != null) {
                            CommonWebviewActivity.start(activity, mHelpwordsData.getCpHospitalListUrl());
                        }
                    }
                });
            }
        });
    }

    /**
     * 跳转到服务协议页
     */
    @ReactMethod
    public void toServiceAgree() {
        // Same chain as to_wallet, but opens the service agreement URL.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService mHelpwordsData) {
                        Activity activity = getCurrentActivity();
                        if (activity != null) {
                            CommonWebviewActivity.start(activity, mHelpwordsData.getServiceAgreementUrl());
                        }
                    }
                });
            }
        });
    }

    /**
     * 跳转到绑定会员卡
     */
    @ReactMethod
    public void toBindService() {
        // Opens the bind page for request code 12. gotoBindMemebrCard starts the same page without
        // a result and only after login.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, CommonReactActivity.class);
            intent.putExtra("type", "bindMemberCard");
            intent.putExtra("title", "绑定会员卡");
            activity.startActivityForResult(intent, 12);
        }
    }

    /**
     * 跳转到当前用户账户下的就诊人列表
     *
     * @param patientId
     *            就诊人id
     * @param productId
     *            产品id
     */
    private void selectMemebr(final String patientId, final String productId) {
        // Steps run in this order: main thread, help-word URLs, current activity, login, launch.
        // The activity captured before login is the one that receives request code 13. Example:
        // patient P1 and product X add buyMembercard=1, patientId=P1 and productId=X to the
        // visitor list URL through UrlBuilder.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(final DailPurchasingService mHelpwordsData) {
                        final Activity activity = getCurrentActivity();
                        if (activity != null) {
                            MyApplication.doAfterLogin(new LoginCallback2() {
                                @Override
                                public void whenLoginBack(boolean isSuccess) {
                                    if (isSuccess) {
                                        String url = mHelpwordsData.getVisitorListUrl();
                                        Map<String, String> params = new HashMap<>();
                                        params.put("buyMembercard", "1");
                                        params.put("patientId", patientId);
                                        params.put("productId", productId);
                                        url = UrlBuilder.appendParams(url, params);

                                        Intent intent = new Intent(mContext, CommonWebviewActivity.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("hideTitleBar", true);
                                        activity.startActivityForResult(intent, 13);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 点击绑定最后一步，跳转到绑定会员卡成功页
     */
    @ReactMethod
    public void onBindResult() {
        // Has the same effect as finishActivityForResult: RESULT_OK with an empty intent, then
        // finish.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent resultIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    /**
     * 页面跳转
     *
     * @param type
     *            跳转类型
     * @param params
     *            跳转参数
     */
    @ReactMethod
    public void startActivity(String type, String params) {
        // Forwards type and params untouched to JavaScriptObject, which picks the destination;
        // nothing happens without a current activity.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            JavaScriptObject js = new JavaScriptObject(activity, null);
            js.startActivity(type, params);
        }
    }

    /**
     * 判断登录状态（将判断逻辑放到native，避免js中的登录状态显示异常）
     */
    @ReactMethod
    public void checkLoginStatusOrLogin() {
        // Passes true for showlogin; login() below is an identical alias.
        checkLoginStatus(true);
    }

    /**
     * 判断用户的登录状态
     */
    @ReactMethod
    public void checkLoginStatus(boolean showlogin) {
        // JS gets no answer from this call; the loginStatus dispatch type is the variant that
        // reports back through a callback.
        MyApplication.checkLogin(showlogin);
    }

    @ReactMethod
    public void login() {
        checkLoginStatus(true);
    }

    /**
     * 跳转到商城
     */
    @ReactMethod
    public void toMaimiaoStore() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // Finishes the calling activity after starting the drawer with CLEAR_TOP and the mall
            // jumpType. Unlike selectMallTab, it passes no targetTab.
            Intent intent = new Intent(activity, MainDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("jumpType", "mall");
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * 联系客服拨打电话
     */
    @ReactMethod
    public void telCall(final String phoneNumber) {
        // Asks for confirmation first. The positive button closes the helper's dialogs and dials
        // with the activity captured when the Runnable ran; the negative button only closes them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getCurrentActivity();
                if (activity != null) {
                    //使用自定义的dialog代替弹射框
                    final DialogHelper dialog = new DialogHelper();
                    dialog.showTitledConfirmDialog(activity, "确定拨打客服电话？", "服务时间：周一至周五  9:00-18:00", "确定", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismissAllDialogs();
                                    CommonUtils.dialPhone(activity, phoneNumber);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismissAllDialogs();
                                }
                            });
                }
            }
        });
    }

    /**
     * 图片选择
     *
     */
    @ReactMethod
    public void selectSingleImage() {
        // Opens the picker in single mode with request code 1006; the chosen image goes to the
        // current activity's onActivityResult, not straight back to JS.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(getCurrentActivity(), PhotoSelectActivity.class);
            intent.putExtra("single", true);
            currentActivity.startActivityForResult(intent, 1006);
        }
    }

    /**
     * Returns the latest takePhoto path, or null before any capture was requested.
     */
    public String getTakedPhotoPath() {
        return takedPhotoPath;
    }

    public void setTakedPhotoPath(String takedPhotoPath) {
        this.takedPhotoPath = takedPhotoPath;
    }

    /**
     * 系统拍照(单张)
     */
    @ReactMethod
    public void takePhoto() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    // The file name comes from the current millisecond timestamp through
                    // StorageHelper. The path is stored before the camera starts, so it can be
                    // read once the capture for request code 113 returns.
                    String photoPath = StorageHelper.getShootPhotoPath(String.valueOf(System.currentTimeMillis()));
                    setTakedPhotoPath(photoPath);
                    (new ImageCaptureHelper()).captureImage(activity, takedPhotoPath, 113);
                }
            }
        });
    }

    /**
     * 跳转到APP病历诊断职业提问页
     */
    @ReactMethod
    public void toDiagnosis() {
        // Login first, then help words, then the current activity. The ternary yields an empty
        // title when mHelpwordsData is null, and nullToEmpty is applied to its result before
        // ApplyServiceActivity starts with 3012 and two nulls.
        MyApplication.doAfterLogin(new LoginCallback2() {
            @Override
            public void whenLoginBack(boolean isSuccess) {
                if (isSuccess) {
                    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                        @Override
                        public void whenHelpWordsGeted(DailPurchasingService mHelpwordsData) {
                            final Activity activity = getCurrentActivity();
                            if (activity != null) {
                                ApplyServiceActivity.startFromActivity(activity, AppUtils.nullToEmpty(mHelpwordsData != null
                                        ? mHelpwordsData.getIndexVideoInterrogation().getTitle() : ""),
                                        3012, null, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 跳转到医生详情
     */
    @ReactMethod
    public void doctorDetail(String doctorId) {
        // Passes doctorId as an extra; through the doctorDetail case a missing param arrives as
        // the text "null".
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, DoctorDetailActivity.class);
            intent.putExtra("doctorId", doctorId);
            activity.startActivity(intent);
        }
    }

    /**
     * 跳转到找医生
     */
    @ReactMethod
    public void findDoctor() {
        // Opens the doctor search with no extras and no login check.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, FindDoctorActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 跳转到专业团队列表页
     */
    @ReactMethod
    public void jumpToTeamList(String productId, String serverId) {
        // Both ids go to TeamListActivity as given, including nulls.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, TeamListActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("serverId", serverId);
            activity.startActivity(intent);
        }
    }

    /**
     * 跳转到专家列表页
     */
    @ReactMethod
    public void jumpToExpertList(String productId, String serverId) {
        // Same as jumpToTeamList, but opens the expert list.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertListActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("serverId", serverId);
            activity.startActivity(intent);
        }
    }

    /**
     * 给自己绑定/购买会员卡
     */
    @ReactMethod
    public void gotoBindMemebrCardForSelf() {
        // Passes null, which the isEmpty check below treats like an empty card number, so no
        // memberCardNum extra is added.
        gotoBindMemebrCard(null);
    }

    /**
     * 绑定/购买会员卡
     */
    @ReactMethod
    public void gotoBindMemebrCard(final String memberCardNum) {
        // Posted to the main thread and gated on login; the activity is looked up only after a
        // successful login.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyApplication.doAfterLogin(new LoginCallback2() {
                    @Override
                    public void whenLoginBack(boolean isSuccess) {
                        if (isSuccess) {
                            Activity activity = getCurrentActivity();
                            if (activity == null) {
                                return;
                            }
                            Intent intent = new Intent(activity, CommonReactActivity.class);
                            intent.putExtra("type", "bindMemberCard");
                            intent.putExtra("title", "绑定会员卡");
                            // Both "" and null skip the extra, giving an intent with only type and
                            // title.
                            if (!TextUtils.isEmpty(memberCardNum)) {
                                intent.putExtra("memberCardNum", memberCardNum);
                            }
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * 支付
     *
     * @param orderInfo
     *            订单信息
     */
    public void directPay(final String orderInfo) {
        // Callable from Java as well as from the pay case. It posts to the main thread, where a
        // fresh PayHelper bound to the activity current at that moment starts the payment.
        LogUtil.logWarning(orderInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getCurrentActivity();
                if (activity != null) {
                    PayHelper payHelper = new PayHelper(activity);
                    payHelper.startPay(orderInfo);
                }
            }
        });
    }

    /**
     * 判断用户是否登录
     */
    private void isLogin(Callback callback) {
        // Replies with what checkLogin returns when showlogin is false; a null callback skips the
        // check entirely.
        if (callback != null) {
            callback.invoke(MyApplication.getInstance().checkLogin(false));
        }
    }

    /**
     * 支付成功之后跳转到支付结果页
     *
     * @param orderId
     *            订单id
     * @param bizId
     *            业务id
     * @param bizType
     *            业务类型
     * @param orderDetailUrl
     *            订单详情地址
     */
    private void intent2PaySuccessActivity(final String orderId, final String bizId, final String bizType, final String orderDetailUrl) {
        // Builds the pay-success URL with orderId, bizId and bizType query parameters and opens it
        // for request code 125.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService mHelpwordsData) {
                        Activity activity = getCurrentActivity();
                        if (activity == null) {
                            return;
                        }
                        String url = mHelpwordsData.getPaySuccessUrl();
                        Map<String, String> params = new HashMap<>();
                        params.put("orderId", orderId);
                        params.put("bizId", bizId);
                        params.put("bizType", bizType);
                        url = UrlBuilder.appendParams(url, params);
                        // orderDetailUrl goes onto the calling activity's own intent as
                        // requestExtraData, not onto the new web view intent, so it stays with the
                        // activity that gets result 125.
                        activity.getIntent().putExtra("requestExtraData", orderDetailUrl);

                        CommonWebviewActivity.startForResult(activity, url, 125);
                    }
                });
            }
        });
    }

    /**
     * 跳转到根据实体卡信息绑定就诊人页面
     *
     * @param patientId
     *            就诊人id
     * @param memberCard
     *            卡
     */
    @ReactMethod
    public void toGetMemberInfo(final String patientId, final String memberCard) {
        // Same chain as selectMemebr, but the query carries patientId and memberCard. Both use
        // request code 13, so the receiving activity cannot tell them apart by request code alone.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(final DailPurchasingService mHelpwordsData) {
                        final Activity activity = getCurrentActivity();
                        if (activity != null) {
                            MyApplication.doAfterLogin(new LoginCallback2() {
                                @Override
                                public void whenLoginBack(boolean isSuccess) {
                                    if (isSuccess) {
                                        String url = mHelpwordsData.getVisitorListUrl();
                                        Map<String, String> params = new HashMap<>();
                                        params.put("patientId", patientId);
                                        params.put("memberCard", memberCard);
                                        url = UrlBuilder.appendParams(url, params);

                                        Intent intent = new Intent(mContext, CommonWebviewActivity.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("hideTitleBar", true);
                                        activity.startActivityForResult(intent, 13);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 免费咨询-跳转到 CommonReactActivity
     */
    private void freeConsult() {
        // After a successful login, opens the consult React page with the free-consult title on
        // the activity current at that moment.
        MyApplication.doAfterLogin(new LoginCallback2() {
            @Override
            public void whenLoginBack(boolean isSuccess) {
                if (isSuccess) {
                    Activity activity = getCurrentActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, CommonReactActivity.class);
                        intent.putExtra("type", "consult");
                        intent.putExtra("title", "免费咨询");
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

}
