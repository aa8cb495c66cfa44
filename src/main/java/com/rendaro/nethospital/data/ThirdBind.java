/*
 * Wraps a single string flag, with no parsing and no default other than null.
 */
package com.rendaro.nethospital.data;

public class ThirdBind {
    private String isNewUser;//是否是新用户通过第三方注册

    public String getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }
}
