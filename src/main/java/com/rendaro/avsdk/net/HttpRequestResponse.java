/*
 * Gson target for the server's common reply envelope: a result flag, a code, an error message, a
 * session id, and raw data that each API call parses into its own type.
 */
package com.rendaro.avsdk.net;

import com.google.gson.JsonElement;

public class HttpRequestResponse {

    public static final String CODE_LOGIN_FAILED = "loginFail";

    public String sessionId;

    public boolean result;

    public String code;

    public String error;

    public JsonElement data;

    @Override
    public String toString() {
        return "{sessionId:" + sessionId + ",result:" + result + ",code:" + code + ",error:" + error + ",data:" + data + "}";
    }
}
