package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/** A user of the server stand-in; toJson is the app's User (getUserInfo, login). */
public class Account {
    public final String userId;
    public String interPhoneCode;
    public String mobile;
    /** As the app sends it: lower-case hex SHA-256 of the typed password. */
    public String password;
    public String userName;
    public String nickname;
    public String userIcon;
    public String sex;
    public String clientId;
    /** The patient's real name, asked for when the account logs in from a new device. */
    public String realName;
    /** Devices (deviceId) the account has logged in from. */
    public final Set<String> devices = new HashSet<>();

    Account(String userId, String interPhoneCode, String mobile) {
        this.userId = userId;
        this.interPhoneCode = interPhoneCode;
        this.mobile = mobile;
        this.userName = mobile;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        json.addProperty("id", userId);
        json.addProperty("interPhoneCode", text(interPhoneCode));
        json.addProperty("mobile", text(mobile));
        json.addProperty("userName", text(userName));
        json.addProperty("nickname", text(nickname));
        json.addProperty("userIcon", text(userIcon));
        json.addProperty("sex", text(sex));
        return json;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
