/*
 * Static helpers that post form requests through BaseRequest.requestForm and turn the raw JSON
 * replies into results for callers. Each call wraps its own HttpParseListener in a one-element
 * list. requestForm puts its shared ResponseHandler ahead of that listener, so session and login
 * handling always runs before the code here parses the reply. The reply text is parsed again with
 * BaseRequest helpers, and a fetched user is also stored globally through MyApplication.setUser.
 */
package com.rendaro.nethospital.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.User;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.SimOperatorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppApi {
    /**
     * The callback gets null whenever the reply cannot be parsed, has result false, or its data
     * does not map to User. A network failure arrives as a synthetic result-false JSON, so it also
     * ends in null.
     */
    public static void fetchUserInfo( final ResultCallback<User> callback) {


        postRequest("/api/user_passport/getUserInfo", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String json) {

                HttpRequestResponse response = new BaseRequest().parseHttpResponse(json);
                User user = null;


                if (response.result) {
                    user = new BaseRequest().parseElement(response.data, new TypeToken<User>() {
                    }.getType());
                    // Only a non-null parsed user replaces the stored one, so a failed fetch
                    // leaves the previous user in place.
                    if (user != null) {
                        MyApplication.setUser(user);
                    }
                }
                if (callback != null) {
                    callback.onResult(user);
                }
            }
        });
    }

    /**
     * The count comes from data.shoppingCartNum only when data is a JSON object and the field is a
     * primitive, read as text: a numeric 3 becomes "3". Any other shape gives the empty string,
     * and nothing is parsed when callback is null.
     */
    public static void fetchShoppingCartNum(final ResultCallback<String> callback) {
        postRequest("/api/cart/getShoppingCartNum", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String json) {
                if (callback != null) {
                    HttpRequestResponse response = new BaseRequest().parseHttpResponse(json);
                    String shoppingCartNum = "";
                    if (response.result && response.data != null && response.data.isJsonObject()) {
                        JsonObject object = response.data.getAsJsonObject();
                        if (object.has("shoppingCartNum")) {
                            JsonElement element = object.get("shoppingCartNum");
                            if (element.isJsonPrimitive()) {
                                shoppingCartNum = element.getAsString();
                            }
                        }
                    }
                    callback.onResult(AppUtils.nullToEmpty(shoppingCartNum));
                }
            }
        });
    }

    /**
     * Reports device and network details to the server, but only when there is an active network;
     * otherwise nothing is sent. The reply is used only by the shared ResponseHandler that
     * requestForm runs first.
     */
    public static void saveAppActive(Context context) {
        Map<String, Object> paramMap = new HashMap<>();
        String version = Build.MODEL;
        // Brand X and model Y give "X_Y"; the variable named version holds the model.
        String phoneModel = Build.BRAND + "_" + version;
        String resolution = AppConfig.getInstance().getScreenWidth(context) + "_" + AppConfig.getInstance().getScreenHeight(context);
        String osVersion = Build.VERSION.RELEASE;

        SimOperatorHelper simOperatorHelper = new SimOperatorHelper(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetINfo = cm.getActiveNetworkInfo();
        String networkingMode = "";
        if (activeNetINfo != null) {
            // Type and subtype names joined by an underscore, such as "MOBILE_LTE".
            networkingMode = activeNetINfo.getTypeName() + "_" + activeNetINfo.getSubtypeName();
            paramMap.put("phoneModel", phoneModel);
            paramMap.put("resolution", resolution);
            paramMap.put("osVersion", osVersion);
            paramMap.put("carrierOperator", simOperatorHelper.getCarrierName(context));
            paramMap.put("networkingMode", networkingMode);
            postRequest("/api/common/saveAppActive", paramMap, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String ret) {

                }
            });
        }
    }

    /**
     * Copies the optional listener into a fresh list because requestForm empties the list it is
     * given after copying it.
     */
    private static void postRequest(String url, Map<String, Object> params, final HttpParseListener listener) {
        List<HttpParseListener> listeners = new ArrayList<>();
        if (listener != null) {
            listeners.add(listener);
        }
        new BaseRequest().requestForm(url, params, listeners);
    }

}
