package com.c.a;

import com.c.a.b.HttpException;
import com.c.a.b.b_2;
import com.c.a.c.RequestParams;
import com.c.a.c.Response;
import com.c.a.c.a.Callback;
import com.c.a.c.a.d_2;
import com.c.a.c.b.Request;

import java.io.IOException;

/**
 * Stand-in for the readable-named variant of the xUtils-like HTTP client (not served), used by the
 * video SDK module: the same work as {@link a_2}, under its names.
 */
public class HttpClient {

    private final a_2 http = new a_2();

    public void send(Request.Method method, String url, RequestParams params, final Callback<String> callback) {
        http.a(toMethod(method), url, params, new d_2<String>() {
            @Override
            public void onSuccess(com.c.a.c.d_2<String> responseInfo) {
                callback.onSuccess(new Response<>(responseInfo.a));
            }

            @Override
            public void onFailure(b_2 error, String msg) {
                callback.onFailure(new HttpException(error.a(), error), msg);
            }
        });
    }

    public Response<String> sendSync(Request.Method method, String url) throws IOException, HttpException {
        try {
            return new Response<>(http.a(toMethod(method), url).a());
        } catch (b_2 e) {
            throw new HttpException(e.a(), e);
        }
    }

    private static com.c.a.c.b.b_2.a_2 toMethod(Request.Method method) {
        return com.c.a.c.b.b_2.a_2.valueOf(method.name());
    }
}
