/*
 * Read-only profile of the logged-in user: id, mobile number, user name, nickname, avatar address
 * and sex, all as Strings. Nothing here validates them; sex stays in whatever String form it is
 * set to.
 */
package com.rendaro.nethospital.data;

/**
 * 登录用户信息（user_passport/login、getUserInfo 返回），由 MyApplication.setUser 保存。
 */
public class User {
    private String userId;
    private String mobile;
    private String userName;
    private String nickname;
    private String userIcon;
    private String sex;

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getSex() {
        return sex;
    }
}
