/*
 * Defines string keys for menu entries and maps each key to its Chinese display label. keys lists
 * eight of the nine constants, so keyCount is 8; getLabel handles all nine, including myOrder.
 */
package com.rendaro.nethospital.label;

/**
 * 标签键及其中文名称
 */
public class MenuLabels {
    /**
     * These are compile-time constant strings, which is what lets getLabel use them as switch case
     * labels; making them non-final or computed would stop that switch from compiling.
     */
    public static final String subject = "subject";//健康专题
    public static final String settingLabel = "settingLabel";//设置标签
    public static final String memberDetail = "memberDetail";//会员卡详情

    public static final String joinMember = "joinMember";//加入会员
    public static final String memberCard = "memberCard";//我的会员卡
    public static final String myOrder = "myOrder";//我的订单
    public static final String onlineCS = "onlineCS";//在线客服
    public static final String consult = "consult";//免费咨询
    public static final String bindMemberCard = "bindMemberCard";//绑定会员卡

    /**
     * 标签键列表
     */
    public static final String[] keys = {subject, settingLabel, memberDetail,
            joinMember, memberCard,
            onlineCS, consult,bindMemberCard};
    public static int keyCount = keys.length;

    public static String getLabel(String key) {
        String label = "";
        // An unknown key falls through every case and returns the empty string; a null key throws
        // NullPointerException from the String switch.
        switch (key) {
            case onlineCS:
                label = "在线客服";
                break;
            case consult:
                label = "免费咨询";
                break;
            case joinMember:
                label = "加入会员";
                break;
            case myOrder:
                label = "我的订单";
                break;
            case memberCard:
                label = "我的会员卡";
                break;
            case bindMemberCard:
                label = "绑定会员卡";
                break;
            case memberDetail:
                label = "会员卡详情";
                break;
            case settingLabel:
                label = "设置标签";
                break;
            case subject:
                label = "健康专题";
                break;
        }
        return label;
    }
}
