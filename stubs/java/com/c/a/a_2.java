package com.c.a;

import android.os.Handler;
import android.os.Looper;

import com.c.a.b.b_2;
import com.c.a.c.ResponseStream;
import com.c.a.c.a.d_2;
import com.c.a.c.c_2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the HttpUtils of the obfuscated xUtils-like HTTP client (not served), handing on to
 * OkHttp: a(method, url, params, callback) sends a form or multipart request, a(method, url) runs
 * one at once, a(url, target, ...) downloads into a file. Callbacks run on the main thread.
 */
public class a_2 {

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private final OkHttpClient client;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public a_2() {
        this(DEFAULT_TIMEOUT_MS);
    }

    public a_2(int timeoutMs) {
        client = BASE_CLIENT.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /** Sends asynchronously; the callback gets the body text. */
    public void a(com.c.a.c.b.b_2.a_2 method, String url, c_2 params, final d_2<String> callback) {
        Request request;
        try {
            request = buildRequest(method, url, params);
        } catch (IllegalArgumentException e) {
            fail(callback, new b_2(e), e.getMessage());
            return;
        }
        mainHandler.post(callback::onStart);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, new b_2(e), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        fail(callback, new b_2(response.code(), response.message()), response.message());
                        return;
                    }
                    final String text = body.string();
                    mainHandler.post(() -> callback.onSuccess(new com.c.a.c.d_2<>(text)));
                } catch (IOException e) {
                    fail(callback, new b_2(e), e.getMessage());
                }
            }
        });
    }

    /** Runs the request on the calling thread; the stream reads the body. */
    public ResponseStream a(com.c.a.c.b.b_2.a_2 method, String url) throws b_2 {
        try {
            Response response = client.newCall(buildRequest(method, url, null)).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new b_2(response.code(), response.message());
            }
            return new ResponseStream(response.body());
        } catch (IOException | IllegalArgumentException e) {
            throw new b_2(e);
        }
    }

    public void a(String url, String target, d_2<File> callback) {
        a(url, target, false, false, callback);
    }

    /**
     * Downloads url into target. autoResume continues a partial file where the server allows it;
     * autoRename renames the file to the name the server gives (Content-Disposition), if any.
     */
    public void a(String url, String target, boolean autoResume, boolean autoRename, d_2<File> callback) {
        FileDownload download = new FileDownload(this, new File(target), autoResume, autoRename, callback);
        Request request;
        try {
            request = download.buildRequest(url);
        } catch (IllegalArgumentException e) {
            fail(callback, new b_2(e), e.getMessage());
            return;
        }
        mainHandler.post(callback::onStart);
        client.newCall(request).enqueue(download);
    }

    void fail(final d_2<?> callback, final b_2 error, final String msg) {
        mainHandler.post(() -> callback.onFailure(error, msg));
    }

    private static Request buildRequest(com.c.a.c.b.b_2.a_2 method, String url, c_2 params) {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (method == com.c.a.c.b.b_2.a_2.GET) {
            return new Request.Builder().url(params == null ? httpUrl : params.toQuery(httpUrl)).get().build();
        }
        return new Request.Builder().url(httpUrl)
                .method(method.name(), (params == null ? new c_2() : params).toRequestBody()).build();
    }
}
