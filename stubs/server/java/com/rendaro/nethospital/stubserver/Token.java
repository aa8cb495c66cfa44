package com.rendaro.nethospital.stubserver;

import java.nio.charset.StandardCharsets;

/**
 * Server side of the token stand-in (stubs/native/token.c): FNV-1a 64 over a fixed key followed
 * by the request's time string, as 16 upper-case hex digits. The app sends it lower-cased.
 */
public final class Token {
    private static final String KEY = "nethospital-stub-key:";

    private Token() {
    }

    public static String of(String time) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : (KEY + (time == null ? "" : time)).getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        return String.format("%016X", hash);
    }

    /** True when token is the lower-cased token of time, as BaseRequest.createToken sends it. */
    public static boolean matches(String time, String token) {
        return time != null && token != null && of(time).toLowerCase().equals(token);
    }
}
