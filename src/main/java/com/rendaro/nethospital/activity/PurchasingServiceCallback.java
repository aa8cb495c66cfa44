/*
 * Parses the help-words reply with BaseRequest. Only when the result is true and data is a JSON
 * object does it deserialise that data with Gson into DailPurchasingService. The activity's
 * askContentText then shows the title of the video interrogation entry. Any other reply, including
 * a failure, leaves the text as it was and shows no toast.
 */
package com.rendaro.nethospital.activity;

import com.google.gson.Gson;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.data.HttpRequestResponse;

/** Fills the service hint from the help words' video interrogation title. */
class PurchasingServiceCallback implements HttpParseListener {
    private final VideointerrogationDetailActivity activity;

    PurchasingServiceCallback(VideointerrogationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParseHttpResponse(String response) {
        HttpRequestResponse reply = new BaseRequest().parseResponse(response);
        // The isJsonObject check keeps Gson from being handed an array or a primitive, which
        // cannot map onto the class.
        if (reply.result && reply.data != null && reply.data.isJsonObject()) {
            DailPurchasingService service = new Gson().fromJson(reply.data, DailPurchasingService.class);
            if (service.getIndexVideoInterrogation() != null) {
                activity.askContentText.setText(service.getIndexVideoInterrogation().getTitle());
            }
        }
    }
}
