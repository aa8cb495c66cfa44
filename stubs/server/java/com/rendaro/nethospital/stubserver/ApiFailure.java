package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonElement;

/** A failure envelope of the server stand-in: code is always set, data null stands for {}. */
public class ApiFailure extends Exception {
    public final String code;
    public final String error;
    public final JsonElement data;

    public ApiFailure(String code, String error) {
        this(code, error, null);
    }

    public ApiFailure(String code, String error, JsonElement data) {
        super(code + ": " + error);
        this.code = code;
        this.error = error;
        this.data = data;
    }

    /** What the app answers by dropping its login and opening the login screen. */
    public static ApiFailure loginFail() {
        return new ApiFailure("loginFail", "请先登录");
    }
}
