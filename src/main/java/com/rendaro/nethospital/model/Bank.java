/*
 * Read-only bank entry with a type, an area id and a name. isBankValid needs both the type and the
 * name to be non-empty.
 */
package com.rendaro.nethospital.model;

import android.text.TextUtils;

/**
 * 银行（getBankList 的 bankList 元素）；列表中按银行名称显示。
 */
public class Bank extends BaseModel {
    private String banktype;
    private String areaId;
    private String bankName;

    public String getBanktype() {
        return banktype;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getBankName() {
        return bankName;
    }

    /** 已选定银行：类型与名称都不为空 */
    public boolean isBankValid() {
        return !TextUtils.isEmpty(banktype) && !TextUtils.isEmpty(bankName);
    }

    @Override
    public String toString() {
        // Returns null, not an empty String, when bankName is unset.
        return bankName;
    }
}
