/*
 * Extra data attached to a span of rich text: a jump type matched against the JUMP_TYPE constants,
 * a key and value for that jump, an optional click listener and whether the span is underlined.
 * Only getJumpType guards against null; the key, value and listener come back as stored.
 */
package com.rendaro.nethospital.model;

import android.view.View;

import com.rendaro.nethospital.util.AppUtils;

/**
 * 富文本附加信息。
 */
public class RichTextExtInfo extends BaseModel {
    
    /* begin: 监听器触发时，跳转类型常量 */
    public static final String JUMP_TYPE_URL = "url";//跳转页面-url
    public static final String JUMP_TYPE_URL_IN_DIALOG = "openWindow";//弹窗打开url
    public static final String JUMP_TYPE_CONTACT_US = "contactUs";//跳转页面-联系我们
    public static final String JUMP_TYPE_PRESCRIPTION_DETAIL = "prescriptionDetail";//跳转页面-处方详情
    public static final String JUMP_TYPE_MEDICINE_DETAIL = "medicineDetail";//跳转页面-药品详情
    public static final String JUMP_TYPE_DOCTOR_DETAIL = "doctorDetail";//跳转页面-医生卡片
    public static final String JUMP_TYPE_REFUND_DETAIL = "showRefundDetail";//跳转页面-退款详情
    public static final String JUMP_TYPE_CHAT_DETAIL_APPLY_SERVICE = "applyService";//跳转页面-开启服务卡片
    public static final String JUMP_TYPE_CHAT_DETAIL_APPLY_SERVICE_ETAIL = "showApplyServiceDetail";//跳转页面-开启服务详情
    public static final String JUMP_TYPE_REACT_NATIVE = "rn";//跳转页面-ReactNative页面
    /* end: 监听器触发时，跳转类型常量 */

    private String jumpType;
    /**
     * Key and value are free-form strings, returned as stored and possibly null.
     */
    private String jumpKey;
    private String jumpValue;
    /**
     * 富文本点击监听器。
     */
    private View.OnClickListener onClickListener;
    /**
     * 是否显示下划线。
     */
    private boolean showUnderline = true;

    /**
     * Never null, so it can be compared with the constants above without a null check; an unset
     * type yields an empty string, which matches none of them.
     */
    public String getJumpType() {
	return AppUtils.nullToEmpty(jumpType);
    }

    public void setJumpType(String jumpType) {
	this.jumpType = jumpType;
    }

    public String getJumpKey() {
	return jumpKey;
    }

    public void setJumpKey(String jumpKey) {
	this.jumpKey = jumpKey;
    }

    public String getJumpValue() {
	return jumpValue;
    }

    public void setJumpValue(String jumpValue) {
	this.jumpValue = jumpValue;
    }

    public View.OnClickListener getOnClickListener() {
	return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
	this.onClickListener = onClickListener;
    }

    /**
     * Defaults to true until setShowUnderline(false) is called.
     */
    public boolean isShowUnderline() {
	return showUnderline;
    }

    public void setShowUnderline(boolean showUnderline) {
	this.showUnderline = showUnderline;
    }

}
