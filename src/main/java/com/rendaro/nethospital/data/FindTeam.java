/*
 * Read-only team entry with identifier, card text, strengths, introduction, member count and a
 * voucher array; showNotice is the one field interpreted, via CommonUtils.isTrueValue.
 */
package com.rendaro.nethospital.data;

import com.rendaro.common.util.CommonUtils;

/**
 * 专家团队列表中的一个团队。
 */
public class FindTeam {
    private String teamId;
    private String teamCard;
    private String goodAspectsNew;
    private String introductionNew;
    private String memberCount;
    private String[] voucher;
    private String showNotice;

    public String getTeamId() {
        return teamId;
    }

    public String getTeamCard() {
        return teamCard;
    }

    public String getGoodAspectsNew() {
        return goodAspectsNew;
    }

    public String getIntroductionNew() {
        return introductionNew;
    }

    public String getMemberCount() {
        return memberCount;
    }

    /**
     * Returns the same array instance, so changes a caller makes to it show up in this object.
     */
    public String[] getVoucher() {
        return voucher;
    }

    /** 换团队前需先确认提示（showNotice 为 "1"） */
    public boolean isShowNotice() {
        return CommonUtils.isTrueValue(showNotice);
    }
}
