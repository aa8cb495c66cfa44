package com.c.a.c;

/** Stand-in for the Response of the readable-named xUtils-like HTTP client (not served): its body. */
public class Response<T> {

    public final T body;

    public Response(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
