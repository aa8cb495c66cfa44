/*
 * Holds one server reply in public fields; code can be compared with CODE_LOGIN_FAILED, and
 * toString prints every field except body.
 */
package com.rendaro.nethospital.data;

import com.google.gson.JsonElement;

public class HttpRequestResponse {
    public static final String CODE_LOGIN_FAILED = "loginFail";

    public String sessionId;
    public boolean result;
    public String code;
    public String error;
    /**
     * Kept as an untyped JsonElement, left for callers to map to a concrete class.
     */
    public JsonElement data;
    public String body;

    @Override
    public String toString() {
        return "{" +
                "sessionId:" + sessionId +
                ",result:" + result +
                ",code:" + code +
                ",error:" + error +
                ",data:" + data +
                "}";
    }
}
