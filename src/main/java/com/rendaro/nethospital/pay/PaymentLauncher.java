/*
 * Checks the order string, then runs Alipay's blocking PayTask.pay on an AsyncTask background
 * thread. The raw result string comes back on the main thread in onPostExecute, where PayResult
 * parses it and calls the matching PaymentCallback method. An empty order string shows a toast and
 * starts nothing.
 */
package com.rendaro.nethospital.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.rendaro.nethospital.MyApplication;

/**
 * Starts an Alipay payment and passes the result to the callback.
 */
public class PaymentLauncher {

    private Activity activity;

    private PaymentCallback callback;

    public PaymentLauncher(Activity activity, PaymentCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startPayment(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            Toast.makeText(MyApplication.getAppContext(), "服务器响应异常", Toast.LENGTH_SHORT).show();
            return;
        }
        PayAsyncTask payTask = new PayAsyncTask();
        // The order is wrapped in a one-element array; doInBackground receives it as Object[] and
        // casts it back to String[].
        payTask.execute(new String[]{orderInfo});
    }

    private class PayAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestPayment((String[]) objects);
        }


        @Override
        protected void onPostExecute(Object o) {
            handlePayResult((String) o);
        }

        protected String requestPayment(String... params) {
            PayTask payAliTask = new PayTask(activity);
            // pay blocks until the payment flow ends, which is why it runs in doInBackground
            // rather than on the main thread.
            return payAliTask.pay(params[0], true);
        }

        /**
         * 处理支付完成返回的结果
         */
        protected void handlePayResult(String result) {
            // Parsing and dispatch happen on the main thread, so the callback methods may update
            // UI directly.
            PayResult payAliResult = new PayResult(result, callback);
            payAliResult.dispatchCallback();
            super.onPostExecute(result);
        }

    }

}
