/*
 * Sends form requests to the app server and turns the replies into HttpRequestResponse objects,
 * over two paths. The post method uses OkHttp, then switches to the UI thread and hands a parsed
 * response first to a fresh ResponseHandler and then to the caller's ResponseCallback. The
 * deprecated requestForm and requestMultipart build parameters for sendRequest, which gives the
 * raw reply text to HttpParseListeners, with a ResponseHandler placed first. Both paths add
 * commonParams, which is a seconds timestamp plus a token derived from it. ResponseHandler applies
 * the shared effects: error toasts, logout on loginFail and session id updates, and the class also
 * offers Gson parsing helpers and Volley image loading.
 */
package com.rendaro.nethospital.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseRequest {
    private static final String TAG = BaseRequest.class.getName();


    /**
     * Error codes for which ResponseHandler shows no toast. "-1" equals
     * ResponseHandler.NETWORK_ERROR_CODE, so the synthetic failures built by dispatchHttpError and
     * sendRequest do not toast a second time; both already toast the numeric code themselves.
     */
    private static final Set<String> silentErrorCodes = new HashSet<>();

    static {
        silentErrorCodes.add("-1");
        silentErrorCodes.add("videoAlreadyHangUp");
        silentErrorCodes.add("getAppVersionNull");
    }

    /**
     * One value, 90 seconds, is the connect, read and write timeout in post and is passed to the
     * com.c.a.a_2 constructor in sendRequest and syncGet.
     */
    private static int timeoutMs = 90000; /* timeout in millisec */


    /**
     * Numeric code shown in the toast when OkHttp reports a transport failure; the response handed
     * on carries the string code from ResponseHandler instead.
     */
    private static int NETWORK_ERROR_CODE = -1;

    /**
     * Implemented in native code; receives the timestamp in seconds as a decimal string.
     */
    private static native String getToken(String time);

    /**
     * Lowercases the native result; commonParams sends the same t as the time field next to this
     * token.
     */
    public static String createToken(long t) {

        return getToken(String.valueOf(t)).toLowerCase();

    }

    /**
     * A url starting with "/" is a path and is expanded by ServerConfig.buildUrl. Common
     * parameters are added before the caller's, and FormBody.Builder.add appends rather than
     * replaces, so a caller key such as time is sent twice. OkHttp runs both callbacks off the UI
     * thread, so results are handed over with MyApplication.runOnUiThread.
     */
    @UiThread
    public void post(String url, Map<String, String> params, final ResponseCallback callback) {

        if (url.startsWith("/")) url = ServerConfig.buildUrl(url);

        FormBody.Builder formBuilder = new FormBody.Builder();
        //添加公共参数
        addFormParams(formBuilder, commonParams());
        //添加自定义参数
        addFormParams(formBuilder,params);

        // A new client is built for every call, using the shared timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        FormBody formBody = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).post(formBody).build();
        Call call = okHttpClient.newCall(request);
        final String realUrl = url;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                
                // Transport failures such as timeouts or refused connections have no HTTP status,
                // so the fixed -1 is shown.
                dispatchHttpError(NETWORK_ERROR_CODE, callback);

            }


            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body = response.body();
                // A non-2xx reply, e.g. 500, has its body closed unread and its status shown in
                // the toast; the caller still receives code "-1".
                if (!response.isSuccessful()) {
                    if (body != null) body.close();
                    dispatchHttpError(response.code(), callback);
                } else {
                    String ret;
                    try {
                        // A missing body counts as empty text, which parseResponse turns into a
                        // failure response.
                        ret = body == null ? "" : body.string();
                    } catch (IOException e) {
                        // If reading the body fails, the 2xx status is shown as if it were an HTTP
                        // error.
                        dispatchHttpError(response.code(), callback);
                        return;
                    }
                    dispatchResponse(ret, callback);
                }
            }

        });

    }


    /**
     * Null maps, empty maps and null entries are skipped; keys and values go through
     * AppUtils.nullToEmpty before being added.
     */
    private void addFormParams(@NonNull FormBody.Builder formBuilder, @Nullable Map<String,String> params){
        if (params != null && !params.isEmpty()){
            for (Map.Entry<String,String> entry :params.entrySet()) {
                if (entry != null){
                    formBuilder.add(AppUtils.nullToEmpty(entry.getKey()),AppUtils.nullToEmpty(entry.getValue()));
                }
            }
        }
    }


    /**
     * Runs on the UI thread because it toasts and drives UI callbacks. ResponseHandler sees code
     * "-1", which is silent and is not loginFail, so it neither toasts again nor logs the user
     * out. The caller then gets the same failure object.
     */
    private void dispatchHttpError(int networkErrorCode, final ResponseCallback callback) {
        final int code = networkErrorCode;
        MyApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast("网络繁忙，请稍后重试。\n[" + code + "]");

                HttpRequestResponse response = new HttpRequestResponse();
                response.result = false;
                response.code = ResponseHandler.NETWORK_ERROR_CODE;
                response.error = "服务器出错了";

                new ResponseHandler().onResponse2(response);
                if (callback != null) {
                    callback.onResponse2(response);

                }
            }
        });
    }


    private void dispatchResponse(final String ret, final ResponseCallback callback) {
        MyApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                HttpRequestResponse response = parseResponse(ret);
                response.body = ret;
                // The shared handler runs before the caller, so a new session id is stored, or a
                // loginFail logout done, before the caller's code reacts.
                new ResponseHandler().onResponse2(response);

                if (callback != null) {
                    callback.onResponse2(response);
                }
            }
        });
    }


    /**
     * Same as requestMultipart with no files and at most one listener.
     */
    @Deprecated
    public void requestWithListener(String url, Map<String, String> params, final HttpParseListener listener) {
        List<HttpParseListener> listeners = new ArrayList<>();
        if (listener != null) {
            listeners.add(listener);
        }
        requestMultipart(url, params, null, listeners);
    }

    /**
     * Listener order matters: a new ResponseHandler always comes first, then the caller's
     * listeners. The caller's list is copied and then emptied, so that list object ends up empty.
     * Null or empty parameter values are dropped, and files are sent only if they exist and are
     * readable; other files are skipped without error.
     */
    @Deprecated
    public void requestMultipart(String url, Map<String, String> params, Map<String, File> files, final List<HttpParseListener> listeners) {
        if (url.startsWith("/")) url = ServerConfig.buildUrl(url);
        LogUtil.logInfoWithTag(TAG, url);

        List<HttpParseListener> all_listeners = new ArrayList<>();
        all_listeners.add(new ResponseHandler());
        if (listeners != null) {
            all_listeners.addAll(listeners);
            listeners.clear();
        }

        final com.c.a.c.c_2 multiParam = new com.c.a.c.c_2();
        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            // common params carry the token and session id, so only the key is logged
            LogUtil.logInfoWithTag(TAG, entry.getKey());
            multiParam.a(entry.getKey(), entry.getValue());
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                LogUtil.logInfoWithTag(TAG, entry.getKey() + ": " + value);
                if (!TextUtils.isEmpty(value)) {
                    multiParam.a(entry.getKey(), value);
                }
            }
        }

        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File value = entry.getValue();
                LogUtil.logInfoWithTag(TAG, entry.getKey() + ": " + value);
                if (value != null && value.exists() && value.canRead()) {
                    multiParam.a(entry.getKey(), value);
                }
            }
        }
        sendRequest(url, multiParam, all_listeners);
    }

    @Deprecated
    public void requestForm(String url, Map<String, ?> params, List<HttpParseListener> listeners) {
        if (url.startsWith("/")) url = ServerConfig.buildUrl(url);
        LogUtil.logInfoWithTag(TAG, url);

        List<HttpParseListener> all_listeners = new ArrayList<>();
        all_listeners.add(new ResponseHandler());
        if (listeners != null) {
            all_listeners.addAll(listeners);
            listeners.clear();
        }

        final com.c.a.c.c_2 multiParam = new com.c.a.c.c_2();

        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            multiParam.a(entry.getKey(), entry.getValue());
            // common params carry the token and session id, so only the key is logged
            LogUtil.logInfoWithTag(TAG, entry.getKey());
        }

        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object object = entry.getValue();
                if (object instanceof File) {
                    File file = (File) object;
                    multiParam.a(entry.getKey(), file);
                    LogUtil.logInfoWithTag(TAG, entry.getKey() + ": " + entry.getValue());
                } else if (object != null) {
                    String stringValue = String.valueOf(object);
                    if (!TextUtils.isEmpty(stringValue)) {
                        multiParam.a(entry.getKey(), stringValue);
                        LogUtil.logInfoWithTag(TAG, entry.getKey() + ": " + entry.getValue());
                    }
                }
            }
        }
        sendRequest(url, multiParam, all_listeners);

    }


    @Deprecated
    private void sendRequest(final String url, final com.c.a.c.c_2 multiParam, final List<HttpParseListener> listeners) {

        new com.c.a.a_2(timeoutMs).a(com.c.a.c.b.b_2.a_2.POST, url,
                multiParam, new com.c.a.c.a.d_2<String>() {


                    @Override
                    public void onSuccess(com.c.a.c.d_2<String> d) {

                        LogUtil.logInfoWithTag(TAG, url + "\n" + d.a);

                        if (CommonUtils.isNotEmpty(listeners)) {
                            for (HttpParseListener listener : listeners) {
                                if (listener != null) {

                                    listener.onParseHttpResponse(d.a);


                                }
                            }
                            listeners.clear();
                        }
                    }

                    @Override
                    public void onFailure(com.c.a.b.b_2 e, String s) {
                        LogUtil.logWarningWithTag(TAG, "" + e.a());

                        LogUtil.logWarningWithTag(TAG, e.toString());

                        LogUtil.logWarningWithTag(TAG, s);
                        ToastUtil.showToast("网络繁忙，请稍后重试。\n[" + e.a() + "]");

                        if (CommonUtils.isNotEmpty(listeners)) {
                            HttpRequestResponse response = new HttpRequestResponse();
                            response.result = false;
                            response.code = ResponseHandler.NETWORK_ERROR_CODE;
                            response.error = "服务器出错了";
                            String ret = createGson().toJson(response);
                            for (HttpParseListener listener : listeners) {
                                if (listener != null) {
                                    listener.onParseHttpResponse(ret);
                                }
                            }
                            listeners.clear();
                        }

                    }
                });
    }

    @Deprecated
    public String syncGet(String url) {
        if (url.startsWith("/")) url = ServerConfig.buildUrl(url);
        LogUtil.logInfoWithTag(TAG, url);

        String ret = "";

        com.c.a.a_2 http = new com.c.a.a_2(timeoutMs);
        try {
            ret = http.a(com.c.a.c.b.b_2.a_2.GET, url).a();
        } catch (IOException e) {
            LogUtil.logWarningWithTag(TAG, e.toString());
        } catch (com.c.a.b.b_2 e) {
            LogUtil.logWarningWithTag(TAG, e.toString());
        }

        return ret;
    }

    /**
     * Built afresh for each request so the time is current: 12345678 ms gives t = 12345, sent as
     * "12345" along with the token made from it. Session id, version, channel and device id are
     * read from global app state at call time.
     */
    private Map<String, String> commonParams() {

        Map<String, String> elements = new HashMap<>();

        long t = Calendar.getInstance().getTimeInMillis() / 1000;
        String token = BaseRequest.createToken(t);

        elements.put("appId", "androidV2");
        elements.put("time", String.valueOf(t));
        elements.put("token", token);
        elements.put("sessionId", MyApplication.getSessionId());
        elements.put("clientversion", MyApplication.getVersionName());
        elements.put("channel", AppConfig.getInstance().channel);
        elements.put("deviceId", MyApplication.getImei());

        return elements;


    }

    @NonNull
    public HttpRequestResponse parseResponse(String ret) {
        HttpRequestResponse response;
        try {
            response = createGson().fromJson(ret, new TypeToken<HttpRequestResponse>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            response = null;
        }
        // an empty body parses to null
        if (response == null) {
            response = new HttpRequestResponse();
            response.result = false;
            response.error = "服务器出错了（JsonSyntaxException）！";
            // An empty code is not in silentErrorCodes, so ResponseHandler toasts this error
            // message.
            response.code = "";
        }
        response.body = ret;
        return response;
    }

    /**
     * A 0 resource id selects ico_moren as the placeholder or error image. An empty url just shows
     * the placeholder. Otherwise backslashes are stripped, so "a\/b.png" becomes "a/b.png", and
     * Volley decodes the image at no more than 1024 by 1024.
     */
    public ImageView displayImage(Context context, String url, ImageView imageView, int _placeholder, int _error) {
        int placeholder = R.drawable.ico_moren;
        int error = R.drawable.ico_moren;
        if (_placeholder != 0) {
            placeholder = _placeholder;
        }
        if (_error != 0) {
            error = _error;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
        } else {
            // Adapts the shared BitmapMemoryCache singleton, so bitmaps are reused across the
            // ImageLoader created on each call.
            ImageLoader.ImageCache cacheControl = new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    BitmapMemoryCache.getInstance().put(key, bitmap);
                }

                @Override
                public Bitmap getBitmap(String key) {
                    return BitmapMemoryCache.getInstance().get(key);
                }
            };
            ImageLoader imageLoader = new ImageLoader(MyApplication.getRequestQueue(), cacheControl);
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, placeholder, error);
            imageLoader.get(url.replace("\\", ""), imageListener, 1024, 1024);
        }
        return imageView;
    }

    public ImageView loadImage(Context context, String url, ImageView imageView, int _placeholder, int _error) {
        return displayImageWithCallback(context, url, imageView, _placeholder, _error, null);
    }

    /**
     * The view is tagged with the final url, and both listener methods act only while the tag
     * still equals it, so a recycled view rebound to another url ignores late results for this
     * one. Backslashes are stripped as in displayImage; an empty url shows the error image and
     * reports onErrorResponse(null).
     */
    public ImageView displayImageWithCallback(Context context, String url, final ImageView imageView, int _placeholder, int _error, ImageLoader.ImageListener callback) {
        int placeholder = R.drawable.ico_moren;
        int error = R.drawable.ico_moren;
        if (_placeholder != 0) {
            placeholder = _placeholder;
        }
        if (_error != 0) {
            error = _error;
        }
        final String realUrl = (url + "").replace("\\", "");
        imageView.setTag(realUrl + "");
        if (TextUtils.isEmpty(realUrl)) {
            imageView.setImageResource(error);
            if (callback != null) {
                callback.onErrorResponse(null);
            }
        } else {
            imageView.setImageResource(placeholder);
            ImageLoader.ImageCache cacheControl = new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    BitmapMemoryCache.getInstance().put(key, bitmap);
                }

                @Override
                public Bitmap getBitmap(String key) {
                    return BitmapMemoryCache.getInstance().get(key);
                }
            };
            ImageLoader imageLoader = new ImageLoader(MyApplication.getRequestQueue(), cacheControl);
            final int finalError = error;
            final int finalPlaceholder = placeholder;
            imageLoader.get(realUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (imageView.getTag() != null && realUrl.equals(imageView.getTag().toString())) {
                        imageView.setImageResource(finalError);
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (imageView.getTag() != null && realUrl.equals(imageView.getTag().toString())) {
                        if (response.getBitmap() != null) {
                            imageView.setImageBitmap(response.getBitmap());
                        } else {
                            // Volley first reports a cache miss with a null bitmap, so the
                            // placeholder stays until the real response arrives.
                            imageView.setImageResource(finalPlaceholder);
                        }
                        if (callback != null) {
                            callback.onResponse(response, isImmediate);
                        }
                    }
                }
            }, 1024, 1024);

        }
        return imageView;
    }

    

    /**
     * Builds a new Gson on every call. Its String adapter reads JSON null as "" and writes null or
     * empty strings as "". Because JsonReader.nextString also accepts numbers, a numeric 12 in a
     * String field is read as "12".
     */
    public Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(
                String.class,
                new TypeAdapter<String>() {
                    @Override
                    public String read(JsonReader reader) throws IOException{
                        return a(reader);
                    }


                    @Override
                    public void write(JsonWriter writer, String value) throws IOException{
                        a(writer,value);
                    }

                    public void a(JsonWriter writer, String value) throws IOException{
                        if (TextUtils.isEmpty(value)) {
                            writer.value("");
                        } else {
                            writer.value(value);
                        }
                    }

                    public String a(JsonReader reader) throws IOException {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.nextNull();
                            return "";
                        }
                        String value = reader.nextString();
                        return TextUtils.isEmpty(value) ? "" : value;
                    }


                }).create();
    }



    @Nullable
    public <T> T parseElement(JsonElement element, Type type) {
        T t;
        Gson gson = createGson();
        try {
            t = gson.fromJson(element, type);
        } catch (JsonSyntaxException e) {
            t = null;
            LogUtil.logWarningWithTag(TAG, "gsonParse JsonSyntaxException e " + e);
        }
        return t;
    }

    @Nullable
    public <T> T parseJson(String json, Type type) {
        T t;
        Gson gson = createGson();
        try {
            t = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            t = null;
            LogUtil.logWarningWithTag(TAG, "gsonParse JsonSyntaxException e " + e);
        }
        return t;
    }


    /**
     * Never null. The fallback only sets result false and carries no error text, so callers check
     * result before reading data.
     */
    public HttpRequestResponse parseHttpResponse(String json) {
        HttpRequestResponse response = parseJson(json, HttpRequestResponse.class);
        if (response == null) {
            response = new HttpRequestResponse();
            response.result = false;
        }
        return response;
    }


    @CheckResult
    @Nullable
    public static <T> T parseList(JsonElement data, @NonNull Type type) {
        return parseField(data, "list", type);
    }

    @CheckResult
    @Nullable
    public static <T> T parseField(JsonElement data, String field, @NonNull Type type) {
        T obj = null;
        if (data != null && data.isJsonObject()) {
            JsonObject object = data.getAsJsonObject();
            if (object.has(field)) {
                try {
                    obj = new BaseRequest().createGson().fromJson(object.get(field), type);
                } catch (JsonSyntaxException e) {
                    LogUtil.logDebug("BaseRequest gsonParseList " + e);
                    MobclickAgent.reportError(MyApplication.getAppContext(), e.toString() + "---" + data);
                }
            }
        }
        return obj;
    }


    /**
     * Inner class so it can use the outer createGson. A fresh instance is made per request, so its
     * public fields mirror only the last response it handled. It serves both paths:
     * onParseHttpResponse for raw text and onResponse2 for parsed objects.
     */
    private class ResponseHandler implements ResponseCallback, HttpParseListener {

        /**
         * Matches the "-1" entry in silentErrorCodes.
         */
        public static final String NETWORK_ERROR_CODE = "-1";
        private final String tag = ResponseHandler.class.getName();

        public String error = "";
        public boolean result = false;
        public String code = "";
        private String sessionId = "";


        /**
         * Parses with the same fallback as parseResponse, then shares the handling in onResponse2.
         */
        @Override
        public void onParseHttpResponse(String ret) {

            HttpRequestResponse response = null;
            try {
                response = createGson().fromJson(ret, new TypeToken<HttpRequestResponse>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // handled below as a null response
            }
            if (response == null) {
                response = new HttpRequestResponse();
                response.result = false;
                response.error = "服务器出错了（JsonSyntaxException）！";
                response.code = "";
            }
            onResponse2(response);
        }

        @Override
        public void onResponse2(@NonNull HttpRequestResponse response) {
            sessionId = response.sessionId;
            result = response.result;
            error = response.error;
            code = response.code;


            if (!result) {
                LogUtil.logWarningWithTag(tag, "httpResposeCode: " + code);
                LogUtil.logWarningWithTag(tag, "httpResponseError: " + error);
                if (!silentErrorCodes.contains(code) && !TextUtils.isEmpty(error)) {
                    Toast.makeText(MyApplication.getAppContext(), error, Toast.LENGTH_SHORT).show();
                }
                if (code.equalsIgnoreCase("loginFail")) {
                    MyApplication.clearLoginInfo();
                    MyApplication.checkLogin(true);
                }
            } else if (!TextUtils.isEmpty(sessionId) && !sessionId.equals(MyApplication.getSessionId())) {
                MyApplication.setSessionId(sessionId);
                LogUtil.logInfoWithTag(tag, "New SessionId received");
            }

        }
    }


    


}
