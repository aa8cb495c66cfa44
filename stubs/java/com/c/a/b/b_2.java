package com.c.a.b;

/**
 * Stand-in for the HttpException of the obfuscated xUtils-like HTTP client (not served): a failed
 * request; a() is the HTTP status, or 0 when no response came.
 */
public class b_2 extends Exception {

    private final int code;

    public b_2(int code, String message) {
        super(message);
        this.code = code;
    }

    public b_2(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int a() {
        return code;
    }
}
