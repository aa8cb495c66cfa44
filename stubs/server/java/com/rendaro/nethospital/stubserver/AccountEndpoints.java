package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Endpoints of the server stand-in for the account: SMS-code and password login, third-party
 * (channel) login and binding, the real-name check on a new device, registration, forgotten and
 * changed passwords, nickname, avatar and logout. Users come seeded from account-users.json;
 * passwords are kept and compared in the form the app sends (SHA-256 hex). Steps of a flow that
 * come before a login (a verified mobile, a login waiting for the name check) are kept in the
 * session's attributes.
 */
final class AccountEndpoints {
    /**
     * The last three keys are removed by the call that consumes them, so each verification allows
     * one such call. PENDING_USER is only read, so a wrong patient name can be retried.
     */
    private static final String PENDING_USER = "account.pendingUser";
    private static final String REGISTER_MOBILE = "account.registerMobile";
    private static final String FORGETPASS_USER = "account.forgetpassUser";
    private static final String MODPASSWORD_VERIFIED = "account.modpasswordVerified";

    private final StubServer server;
    /** channelName|channelUid -> userId of the account the third-party account is bound to. */
    private final Map<String, String> channels = new HashMap<>();

    private AccountEndpoints(StubServer server) {
        this.server = server;
        // Every seed needs interPhoneCode, mobile, realName, nickname and password; a missing key
        // makes getAsString fail and construction fail with it. Passwords are stored as given, so
        // seeds must hold the SHA-256 hex form the app sends.
        for (JsonElement element : server.data("account-users.json").getAsJsonArray()) {
            JsonObject seed = element.getAsJsonObject();
            Account user = server.createUser(seed.get("interPhoneCode").getAsString(), seed.get("mobile").getAsString());
            user.realName = seed.get("realName").getAsString();
            user.nickname = seed.get("nickname").getAsString();
            user.password = seed.get("password").getAsString();
        }
    }

    static void register(final StubServer server) {
        final AccountEndpoints account = new AccountEndpoints(server);

        server.register("/api/common/getCountryPhoneCode", call -> server.data("account-countries.json"));

        // ---------------------------------------------------------------- SMS code login
        server.register("/api/passport/getVerifyCode", call -> {
            server.issueSmsCode("login", call.param("interPhoneCode"), requireMobile(call));
            return null;
        });
        // A mobile with no account gets one here, so code login also registers. A channelName also
        // binds the third-party account, and channelUid then becomes required.
        server.register("/api/passport/verifyCodeLogin", call -> {
            String mobile = requireMobile(call);
            checkCode(call, "login", mobile);
            Account user = server.findUser(call.param("interPhoneCode"), mobile);
            if (user == null) {
                user = server.createUser(call.param("interPhoneCode"), mobile);
            }
            if (call.param("channelName") != null) {
                account.bindChannel(call, user);
            }
            return account.login(call, user);
        });
        server.register("/api/passport/channelLogin", call -> {
            // This key must be built the same way as in bindChannel, or bound accounts are never
            // found.
            String key = call.requireParam("channelName") + "|" + call.requireParam("channelUid");
            Account user = server.getUser(account.channels.get(key));
            if (user == null) {
                // not bound yet: the app asks for a mobile to bind it to
                JsonObject data = new JsonObject();
                // An unbound account answers isNeedbind "" and a bound one answers "0".
                data.addProperty("isNeedbind", "");
                data.addProperty("isCheckPatient", "0");
                return data;
            }
            // Even a bound account may answer isCheckPatient "1" here, with no session opened yet.
            JsonObject data = account.login(call, user);
            data.addProperty("isNeedbind", "0");
            return data;
        });
        server.register("/api/passport/verifyPatientNameAndLogin", call -> {
            // The pending user is set only by login on an unseen device; without a session or that
            // entry, the call fails as loginFail.
            Account user = server.getUser((String) (call.session() == null ? null : call.session().attributes.get(PENDING_USER)));
            if (user == null) {
                throw ApiFailure.loginFail();
            }
            if (!call.requireParam("patientName").equals(user.realName)) {
                throw new ApiFailure("patientNameIsError", "姓名与账号不符");
            }
            // A missing deviceId records "", so a later login that also omits deviceId skips the
            // name check.
            user.devices.add(call.param("deviceId", ""));
            call.openSession(user);
            return null;
        });

        // ---------------------------------------------------------------- password login, logout, profile
        server.register("/api/user_passport/login", call -> {
            // Password login bypasses login(), so it does no device or real-name check and records
            // no device. An unknown mobile and a wrong password give the same error.
            Account user = server.findUser(call.param("interPhoneCode"), call.requireParam("mobile"));
            if (user == null || user.password == null || !user.password.equals(call.requireParam("password"))) {
                throw new ApiFailure("passwordError", "手机号或密码错误");
            }
            call.openSession(user);
            // An existing clientId is kept when the call sends none.
            user.clientId = call.param("clientId", user.clientId);
            return user.toJson();
        });
        // Logout works with or without a session and never fails.
        server.register("/api/user_passport/logout", call -> {
            Account user = call.user();
            if (user != null) {
                user.clientId = null;
            }
            if (call.session() != null) {
                server.closeSession(call.session().id);
            }
            return null;
        });
        server.register("/api/user_passport/setNickName", call -> {
            Account user = call.requireUser();
            user.nickname = call.requireParam("nickname");
            return null;
        });
        server.register("/api/user_passport/modifyUserIcon", call -> {
            Account user = call.requireUser();
            Upload icon = call.file("userIcon");
            // A missing or zero-byte upload is rejected before anything is stored.
            if (icon == null || icon.size() == 0) {
                throw new ApiFailure("paramError", "缺少参数：userIcon");
            }
            user.userIcon = server.storeFile(icon);
            return null;
        });
        // Sets a password on the logged-in account, such as one created through code or channel
        // login.
        server.register("/api/user_passport/registerAndbind", call -> {
            Account user = call.requireUser();
            user.password = call.requireParam("password");
            user.clientId = call.param("clientId", user.clientId);
            return null;
        });

        // ---------------------------------------------------------------- registration
        server.register("/api/user_register/getVerifyCode", call -> {
            String mobile = requireMobile(call);
            // Registration refuses a mobile that is already registered; the forgotten-password
            // code below refuses one that is not.
            if (server.findUser(call.param("interPhoneCode"), mobile) != null) {
                throw new ApiFailure("mobileExist", "该手机号已注册");
            }
            server.issueSmsCode("register", call.param("interPhoneCode"), mobile);
            return null;
        });
        server.register("/api/user_register/saveMobile", call -> {
            String mobile = requireMobile(call);
            checkCode(call, "register", mobile);
            // Stores interPhoneCode and mobile as a pair; interPhoneCode may be null when the call
            // omits it.
            call.ensureSession().attributes.put(REGISTER_MOBILE, new String[] {call.param("interPhoneCode"), mobile});
            return null;
        });
        server.register("/api/user_register/saveUserInfo", call -> {
            // The verified mobile is removed before the password is checked, so a call missing the
            // password still uses up the verification.
            String[] verified = (String[]) (call.session() == null ? null : call.session().attributes.remove(REGISTER_MOBILE));
            if (verified == null) {
                throw new ApiFailure("mobileNotVerified", "请先验证手机号");
            }
            String password = call.requireParam("password");
            // Checked again because the mobile may have been registered between saveMobile and
            // this call.
            if (server.findUser(verified[0], verified[1]) != null) {
                throw new ApiFailure("mobileExist", "该手机号已注册");
            }
            Account user = server.createUser(verified[0], verified[1]);
            user.password = password;
            user.devices.add(call.param("deviceId", ""));
            return null;
        });

        // ---------------------------------------------------------------- forgotten password
        server.register("/api/user_forgetpass/getVerifyCode", call -> {
            String mobile = requireMobile(call);
            if (server.findUser(call.param("interPhoneCode"), mobile) == null) {
                throw new ApiFailure("mobileNotExist", "该手机号未注册");
            }
            server.issueSmsCode("forgetpass", call.param("interPhoneCode"), mobile);
            return null;
        });
        server.register("/api/user_forgetpass/checkVerifyInfo", call -> {
            String mobile = requireMobile(call);
            Account user = server.findUser(call.param("interPhoneCode"), mobile);
            String name = call.param("name");
            // The name is checked only when both the account and a name exist, and before the
            // code. A wrong name is therefore reported even when the code is also wrong.
            if (user != null && name != null && !name.equals(user.realName)) {
                throw new ApiFailure("nameError", "姓名与账号不符");
            }
            checkCode(call, "forgetpass", mobile);
            // An unknown mobile is reported only after the code has passed.
            if (user == null) {
                throw new ApiFailure("mobileNotExist", "该手机号未注册");
            }
            call.ensureSession().attributes.put(FORGETPASS_USER, user.userId);
            return null;
        });
        server.register("/api/user_forgetpass/modifyPassword", call -> {
            String password = call.requireParam("password");
            // The password is required before the attribute is removed, so a call missing it keeps
            // the verification for a retry.
            Account user = server.getUser((String) (call.session() == null ? null : call.session().attributes.remove(FORGETPASS_USER)));
            if (user == null) {
                throw new ApiFailure("mobileNotVerified", "请先验证手机号");
            }
            user.password = password;
            return null;
        });

        // ---------------------------------------------------------------- changed password
        server.register("/api/user_modpassword/getVerifyCode", call -> {
            Account user = call.requireUser();
            server.issueSmsCode("modpassword", user.interPhoneCode, user.mobile);
            return null;
        });
        server.register("/api/user_modpassword/checkVerifyCode", call -> {
            Account user = call.requireUser();
            // The code is checked against the account's own mobile; no mobile parameter is read.
            if (!server.checkSmsCode("modpassword", user.interPhoneCode, user.mobile, call.requireParam("code"))) {
                throw new ApiFailure("codeError", "验证码错误");
            }
            call.session().attributes.put(MODPASSWORD_VERIFIED, user.userId);
            return null;
        });
        server.register("/api/user_modpassword/modPassword", call -> {
            Account user = call.requireUser();
            String password = call.requireParam("password");
            // The attribute is removed whether or not it matches, so a failed attempt needs a
            // fresh checkVerifyCode.
            if (!user.userId.equals(call.session().attributes.remove(MODPASSWORD_VERIFIED))) {
                throw new ApiFailure("codeNotVerified", "请先验证短信验证码");
            }
            user.password = password;
            return null;
        });
    }

    /**
     * Logs user in, or, when an account with a real name logs in from a device it has not used,
     * keeps it waiting in the session for the name check (isCheckPatient "1").
     */
    private JsonObject login(ApiCall call, Account user) {
        // Example: realName "X", devices {"a"}. DeviceId "b" stores PENDING_USER, opens no session
        // and answers "1". DeviceId "a" opens the session and answers "0". An account whose
        // realName is null is never checked.
        String deviceId = call.param("deviceId", "");
        boolean check = user.realName != null && !user.devices.contains(deviceId);
        if (check) {
            call.ensureSession().attributes.put(PENDING_USER, user.userId);
        } else {
            user.devices.add(deviceId);
            call.openSession(user);
            user.clientId = call.param("clientId", user.clientId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isCheckPatient", check ? "1" : "0");
        return data;
    }

    /** Binds the call's third-party account to user; its name and icon fill what the user lacks. */
    private void bindChannel(ApiCall call, Account user) throws ApiFailure {
        // Binding the same channel again moves it to the new account. The channel's name and icon
        // fill only fields that are null, and may stay null if the call omits them.
        channels.put(call.requireParam("channelName") + "|" + call.requireParam("channelUid"), user.userId);
        if (user.nickname == null) {
            user.nickname = call.param("channelUserName");
        }
        if (user.userIcon == null) {
            user.userIcon = call.param("channelUserIcon");
        }
    }

    /** The call's mobile: digits only, 11 of them for China (+86). */
    private static String requireMobile(ApiCall call) throws ApiFailure {
        // A missing interPhoneCode counts as 86. For example, "1380013800" (10 digits) fails under
        // 86 but passes under "44", and "+8613800138000" fails anywhere because of the "+".
        String mobile = call.requireParam("mobile");
        boolean china = "86".equals(call.param("interPhoneCode", "86"));
        if (!mobile.matches("\\d+") || (china && mobile.length() != 11)) {
            throw new ApiFailure("mobileError", "手机号格式错误");
        }
        return mobile;
    }

    /**
     * The purpose must be the one the matching getVerifyCode endpoint passed to issueSmsCode
     * ("login", "register" or "forgetpass").
     */
    private static void checkCode(ApiCall call, String purpose, String mobile) throws ApiFailure {
        if (!call.server().checkSmsCode(purpose, call.param("interPhoneCode"), mobile, call.requireParam("code"))) {
            throw new ApiFailure("codeError", "验证码错误");
        }
    }
}
