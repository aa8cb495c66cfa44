/*
 * Parses the cancel reply with BaseRequest. On success it sets the activity's status field to 4
 * before reloading the detail. On failure it shows the server's error text as a toast and leaves
 * status unchanged.
 */
package com.rendaro.nethospital.activity;

import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.util.ToastUtil;

/** Reply to cancelVideo: on success the detail is fetched again to show the new status. */
class CancelVideoCallback implements HttpParseListener {
    private final VideointerrogationDetailActivity activity;

    CancelVideoCallback(VideointerrogationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParseHttpResponse(String response) {
        HttpRequestResponse reply = new BaseRequest().parseResponse(response);
        if (reply.result) {
            activity.status = 4;
            activity.requestDetail();
        } else {
            ToastUtil.showToast(reply.error);
        }
    }
}
