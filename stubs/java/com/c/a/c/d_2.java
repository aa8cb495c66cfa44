package com.c.a.c;

/**
 * Stand-in for the ResponseInfo of the obfuscated xUtils-like HTTP client (not served): a is the
 * result, the response body text or the downloaded file.
 */
public class d_2<T> {

    public final T a;

    public d_2(T result) {
        this.a = result;
    }
}
