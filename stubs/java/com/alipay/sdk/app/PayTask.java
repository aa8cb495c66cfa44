package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (not served, a billing service): every payment comes back
 * unpaid, as cancelled by the user (resultStatus 6001). Only test code may set {@link #testPaid}
 * to have payments come back paid (9000); no start, setting or app code sets it.
 */
public class PayTask {

    /** Set only by tests: payments then succeed. */
    public static volatile boolean testPaid;

    public PayTask(Activity activity) {
    }

    /** Runs the payment for the signed order string and returns Alipay's result string. */
    public String pay(String orderInfo, boolean showLoading) {
        if (testPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
