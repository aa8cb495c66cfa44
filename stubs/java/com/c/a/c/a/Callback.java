package com.c.a.c.a;

import com.c.a.b.HttpException;
import com.c.a.c.Response;

/** Stand-in for the Callback of the readable-named xUtils-like HTTP client (not served); main thread. */
public interface Callback<T> {

    void onSuccess(Response<T> response);

    void onFailure(HttpException error, String msg);
}
