/*
 * Carries two independent string flags kept as raw text. Callers compare the strings themselves,
 * and both flags are null until set.
 */
package com.rendaro.nethospital.data;

public class ThirdLogin {
    private String isNeedbind;     //是否需要绑定已有账号
    private String isCheckPatient; // 是否因为实名问题给第三方注册

    public String getIsNeedbind() {
        return isNeedbind;
    }

    public void setIsNeedbind(String isNeedbind) {
        this.isNeedbind = isNeedbind;
    }

    public String getIsCheckPatient() {
        return isCheckPatient;
    }

    public void setIsCheckPatient(String isCheckPatient) {
        this.isCheckPatient = isCheckPatient;
    }
}
