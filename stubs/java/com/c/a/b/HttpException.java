package com.c.a.b;

/**
 * Stand-in for the HttpException of the readable-named xUtils-like HTTP client (not served): a
 * failed request; getCode() is the HTTP status, or 0 when no response came.
 */
public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
