/*
 * Asks the server whether the user should be prompted to rate the app and, if so, opens this
 * activity, whose only UI is a dialog. checkReview makes the request. A true needReview value
 * starts the activity either for a result from a live activity, or as a new task from the
 * application context. Once created, the activity builds an AlertDialog from the cached Appraisal
 * texts: the first two items open the app's store listing, the third dismisses the dialog, and any
 * dismissal finishes the activity. The dialog cannot be cancelled with back or an outside touch.
 * It is dropped when the activity pauses while finishing, or is destroyed.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.data.Appraisal;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.LogUtil;

import java.util.List;

public class EvaluateDialogActivity extends BaseActivity {

    private Dialog dialog;

    /**
     * For callers without an activity; passing null routes any resulting prompt through startSelf,
     * so the -1 code is never used.
     */
    public static void showIfNeeded() {
        checkReview(null,-1);
    }

    public static void checkReview(final Activity activity,final int code) {
        final BaseRequest request = new BaseRequest();
        request.requestWithListener("/api/common/checkNeedReview",null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                HttpRequestResponse r = request.parseResponse(response);
                // A response without a JSON object in data, or with a needReview value that
                // CommonUtils.isTrueValue rejects, opens nothing.
                if (r.data != null && r.data.isJsonObject()) {
                    JsonObject data = r.data.getAsJsonObject();
                    String needReview = request.parseElement(data.get("needReview"), String.class);
                    if(CommonUtils.isTrueValue(needReview)){
                        // With no activity, or one that is finishing, the prompt is started from
                        // the application context instead of for a result.
                        if(activity == null || activity.isFinishing()){
                            startSelf();
                        }else{
                            startForResult(activity,code);
                        }
                    }
                }
            }
        });
    }

    public static void startSelf(){
        Intent intent = new Intent(MyApplication.getAppContext(), EvaluateDialogActivity.class);
        //非activity类型的环境中，需要加这个标签
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity can handle the intent, the exception is dropped and nothing is shown.
        try {
            MyApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public static void startForResult(Activity activity,int code){
        Intent intent = new Intent(activity, EvaluateDialogActivity.class);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; the dialog is the only UI.
        showDialog(EvaluateDialogActivity.this);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing only when finishing keeps the dialog up across a pause that is not an exit,
        // such as the store app opening on top.
        if(this.isFinishing()){
            dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dismissDialog();
    }

    public void showDialog(Activity activity) {
        buildDialog(activity, true);
    }

    public void buildDialog(final Activity activity,
                            boolean disableBack) {
        // The dialog is built once and then reused. Without a cached Appraisal the activity finishes
        // and nothing is shown.
        if (dialog == null) {
            final Appraisal appraisal = new HelpWordsLoader().getCachedService().getAppraisal();
            if(appraisal == null){
                finish();
                return;
            }
            List<String> texts = appraisal.getButtonTextInfo();
            // The button texts become the list items in order, so their positions are the which
            // values handled below.
            String[] items = (String[])texts.toArray(new String[texts.size()]);

            String title = appraisal.getTitle();
            String msg = appraisal.getNoticeInfo();
            // Title and notice are joined on two lines in a custom title view, padded 20 pixels on
            // the left and top.
            title += "\n" + msg;
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setPadding(20, 20, 0, 0);

            this.dialog = new AlertDialog.Builder(activity)
                    .setCustomTitle(titleView)
                    .setItems(items,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                // Items 0 and 1 both open the store page for this app's package;
                                // positions beyond 2 do nothing.
                                case 0:
                                case 1:
                                    try {
                                        final String appPackageName = getPackageName();
                                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        LogUtil.logDebug(e.toString());
                                    }

                                    break;
                                case 2:
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
            if (disableBack) {
                // showDialog always passes true, so any dismissal ends the activity and the third
                // item closes the whole screen.
                this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }

                });
            }
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
        }
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    public void dismissDialog() {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
        // Clearing the field makes a later buildDialog call build a fresh dialog instead of
        // reusing a dismissed one.
        this.dialog = null;
    }
}
