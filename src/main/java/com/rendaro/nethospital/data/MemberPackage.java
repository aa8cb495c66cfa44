/*
 * Selectable package for the pay page, filled either directly or by convertFollowup from a
 * follow-up service package. isSelectable and isValid interpret the raw strings, and
 * followupService records which of the two sources the package came from.
 */
package com.rendaro.nethospital.data;

import android.text.TextUtils;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.NoProguard;

/**
 * 支付页可选的会员卡/服务包（getPayChannel 的 cardList 元素，或由随诊服务包转换而来）。
 */
public class MemberPackage implements NoProguard {
    private String id;
    private String title;
    private String message;
    private String countText;
    /** "1" 为可选 */
    private String isSelectable;
    /** 由随诊服务包转换而来 */
    private boolean followupService;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCountText() {
        return countText;
    }

    public boolean isSelectable() {
        return CommonUtils.isTrueValue(isSelectable);
    }

    /** 有编号且编号不是 "-1"（不使用） */
    public boolean isValid() {
        // Example: a null or empty id is invalid, "-1" is invalid, and "12" is valid.
        return !TextUtils.isEmpty(id) && !"-1".equals(id);
    }

    public boolean isFollowupService() {
        return followupService;
    }

    /** 随诊服务包转为可选的服务包：内容作说明，到期时间作右侧文字 */
    public static MemberPackage convertFollowup(PayChannelInfo.Followup followup) {
        // Each field is copied from the follow-up without checks, so a follow-up whose id is "-1"
        // yields a package that isValid rejects.
        MemberPackage memberPackage = new MemberPackage();
        memberPackage.id = followup.getId();
        memberPackage.title = followup.getTitle();
        memberPackage.message = followup.getContent();
        memberPackage.countText = followup.getEndTime();
        memberPackage.isSelectable = CommonUtils.TRUE_VALUE;
        memberPackage.followupService = true;
        return memberPackage;
    }
}
