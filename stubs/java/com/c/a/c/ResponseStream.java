package com.c.a.c;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Stand-in for the ResponseStream of the obfuscated xUtils-like HTTP client (not served): the body
 * of a request run at once; a() reads it as text.
 */
public class ResponseStream {

    private final ResponseBody body;

    public ResponseStream(ResponseBody body) {
        this.body = body;
    }

    public String a() throws IOException {
        try {
            return body.string();
        } finally {
            body.close();
        }
    }
}
