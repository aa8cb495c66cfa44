/*
 * Sends form-encoded HTTP POSTs and synchronous GETs through HttpClient and turns the JSON replies
 * into HttpRequestResponse objects with Gson. A relative path gets Protocol.SERVER_HOST prepended,
 * the global ak parameter is added first, and then the caller's non-empty strings and files
 * follow. Each request runs an internal DefaultImplOnParseHttpResponse ahead of the caller's
 * handlers. On success every handler gets its own freshly parsed copy of the body; on failure all
 * handlers share one synthetic response with code -1. The handler list is cleared after delivery.
 */
package com.rendaro.avsdk.net;

import android.text.TextUtils;

import com.c.a.HttpClient;
import com.c.a.b.HttpException;
import com.c.a.c.RequestParams;
import com.c.a.c.Response;
import com.c.a.c.a.Callback;
import com.c.a.c.b.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.rendaro.avsdk.util.LOG;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseRequest {

    public static final String KEY = "YOUR_KEY_HERE";
    private static final String AK = "YOUR_AK_HERE";
    public static final String APPID = "android";

    public static String getApiServer() {
        return Protocol.SERVER_HOST;
    }

    private static final String TAG = BaseRequest.class.getName();

    /**
     * Runs first for each request and copies the reply's session id, result, error and code into
     * its own fields.
     */
    private class DefaultImplOnParseHttpResponse implements OnParseHttpResponse {
        private final String TAG = DefaultImplOnParseHttpResponse.class.getName();

        public String httpResponseError = "";
        public boolean httpResponseResult = false;
        public String httpResposeCode = "";
        private String sessionId = "";

        @Override
        public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
            sessionId = httpRequestResponse.sessionId;
            httpResponseResult = httpRequestResponse.result;
            httpResponseError = httpRequestResponse.error;
            httpResposeCode = httpRequestResponse.code;

            if (!httpResponseResult) {
                if (!ERROR_CODES.contains(httpResposeCode) && !TextUtils.isEmpty(httpResponseError)) {
                }
                if (HttpRequestResponse.CODE_LOGIN_FAILED.equalsIgnoreCase(httpResposeCode)) {
                }
            }
        }
    }

    /**
     * Holds the response codes that are produced locally for failed requests; the static block
     * registers only "-1".
     */
    private static final Set<String> ERROR_CODES = new HashSet<>();
    public static final String RESPONSE_CODE_REQUEST_FAILED = "-1";
    public static final String RESPONSE_ERROR_REQUEST_FAILED = "服务器出错了";

    static {
        ERROR_CODES.add(RESPONSE_CODE_REQUEST_FAILED);
    }

    public static String getToken(long time) {
        return "";
    }

    /**
     * Delegates unchanged to the list-based form POST.
     */
    public void doAsyncHttpPostString(String url, Map<String, String> params,
                                      List<OnParseHttpResponse> handlers) {

        doAsyncHttpFormPost(url, params, handlers);
    }

    /**
     * File values are added as File body parameters by the same form POST.
     */
    public void doAsyncHttpPostFile(String url, Map<String, File> params,
                                    List<OnParseHttpResponse> handlers) {

        doAsyncHttpFormPost(url, params, handlers);
    }

    /**
     * Wraps a single handler in a new list; a null handler leaves the list empty, so only the
     * default handler runs.
     */
    public void doAsyncHttpFormPost(String url, Map<String, ? extends Object> params,
                                    OnParseHttpResponse handler) {

        List<OnParseHttpResponse> handlers = new ArrayList<OnParseHttpResponse>();
        if (handler != null) {
            handlers.add(handler);
        }
        doAsyncHttpFormPost(url, params, handlers);
    }

    public void doAsyncHttpFormPost(String url, Map<String, ? extends Object> params,
                                    List<OnParseHttpResponse> handlers) {
        // Only paths starting with "/" get the host prepended, so "/api/avideo/heartbreak" becomes
        // SERVER_HOST plus that path, while absolute URLs pass through unchanged.
        if (url.startsWith("/")) {
            url = getApiServer() + url;
        }
        LOG.d(TAG, url);
        // A null map is replaced by an empty one so the loop below can run, which leaves ak as the
        // only field sent.
        params = (params == null) ? new HashMap<String, Object>() : params;
        List<OnParseHttpResponse> onParseHttpResponses = new ArrayList<>();
        onParseHttpResponses.add(new DefaultImplOnParseHttpResponse());
        if (handlers != null) {
            onParseHttpResponses.addAll(handlers);
            // The caller's list is emptied after its handlers are copied, so the list passed in
            // holds no handlers once this returns.
            handlers.clear();
        }
        final List<OnParseHttpResponse> finalParseHttpResponses = onParseHttpResponses;

        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : getGlobalParams().entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            LOG.d(TAG, entry.getKey() + ": " + entry.getValue());
        }
        Object value = null;
        // Values that are neither String nor File, including null, are not sent but are still
        // logged below.
        for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
            value = entry.getValue();
            if (value instanceof String) {
                String stringContent = (String) value;
                // empty string values are not sent
                if (TextUtils.isEmpty(stringContent)) {
                    continue;
                }
                requestParams.addBodyParameter(entry.getKey(), stringContent);
            } else if (value instanceof File) {
                File fileContent = (File) value;
                requestParams.addBodyParameter(entry.getKey(), fileContent);
            }
            LOG.d(TAG, entry.getKey() + ": " + entry.getValue());
        }
        final String finalUrl = url;
        HttpClient httpClient = new HttpClient();
        httpClient.send(Request.Method.POST, url, requestParams, new Callback<String>() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                LOG.d(TAG, finalUrl + "\n" + stringResponse.body);
                for (OnParseHttpResponse onParseHttpResponse : finalParseHttpResponses) {
                    // Each handler parses the body separately, so one handler changing its
                    // HttpRequestResponse does not affect the next handler.
                    BaseRequest baseRequest = new BaseRequest();
                    // An unparsable body becomes a response with result false and a null code and
                    // data.
                    HttpRequestResponse httpRequestResponse = baseRequest.parseHttpRequestResponse(stringResponse.body);
                    if (onParseHttpResponse != null) {
                        onParseHttpResponse.onParseHttpResponse(httpRequestResponse);
                    }
                }
                // Drops the handler references once each one has received the reply.
                finalParseHttpResponses.clear();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LOG.e(TAG, e.getCode() + "");
                LOG.e(TAG, e.toString());
                LOG.e(TAG, s);
                // A transport failure becomes one synthetic response with result false, code "-1"
                // and the server-error message, and every handler receives that same object.
                HttpRequestResponse httpRequestResponse = new HttpRequestResponse();
                httpRequestResponse.result = false;
                httpRequestResponse.code = RESPONSE_CODE_REQUEST_FAILED;
                httpRequestResponse.error = RESPONSE_ERROR_REQUEST_FAILED;
                for (OnParseHttpResponse onParseHttpResponse : finalParseHttpResponses) {
                    if (onParseHttpResponse != null) {
                        onParseHttpResponse.onParseHttpResponse(httpRequestResponse);
                    }
                }
                finalParseHttpResponses.clear();
            }
        });
    }

    /**
     * Runs synchronously; on IOException or HttpException it logs the error and returns an empty
     * string, so a failure looks the same as an empty body.
     */
    public String doSyncHttpGet(String url) {
        if (url.startsWith("/")) {
            url = getApiServer() + url;
        }
        LOG.d(TAG, url);
        String returnStr = "";
        HttpClient httpClient = new HttpClient();
        try {
            returnStr = httpClient.sendSync(Request.Method.GET, url).getBody();
        } catch (IOException e) {
            LOG.e(TAG, e.toString());
        } catch (HttpException e) {
            LOG.e(TAG, e.toString());
        }
        return returnStr;
    }

    /**
     * Built fresh for each request; ak is the only global parameter.
     */
    private Map<String, String> getGlobalParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ak", BaseRequest.AK);
        return params;
    }

    /**
     * Returns null instead of throwing on malformed JSON, and Gson also returns null for null
     * input.
     */
    public <T> T gsonParse(JsonElement json, Type classOfT) {
        T t = null;
        try {
            t = new Gson().fromJson(json,
                    classOfT);
        } catch (JsonSyntaxException e) {
        }

        return t;
    }

    public <T> T gsonParse(String json, Type classOfT) {
        T t = null;
        try {
            t = new Gson().fromJson(json,
                    classOfT);
        } catch (JsonSyntaxException e) {
        }
        return t;
    }

    /**
     * Never returns null: a null or malformed body yields an empty response with result false,
     * which callers treat as failure.
     */
    public HttpRequestResponse parseHttpRequestResponse(String json) {
        HttpRequestResponse httpRequestResponse = this.gsonParse(json, HttpRequestResponse.class);
        if (httpRequestResponse == null) {
            httpRequestResponse = new HttpRequestResponse();
            httpRequestResponse.result = false;
        }
        return httpRequestResponse;
    }
}
