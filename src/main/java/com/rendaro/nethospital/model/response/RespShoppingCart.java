/*
 * Wraps the shopping-cart response: an optional rich-text notice about buying a member card and
 * the list of cart goods.
 */
package com.rendaro.nethospital.model.response;

import android.support.annotation.NonNull;

import com.rendaro.nethospital.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车数据封装
 */
public class RespShoppingCart extends BaseModel {

    /**
     * 购买会员卡信息
     */
    private RespRichText buyMemberCardInfo;

    private List<RespGoods> list;

    public RespRichText getBuyMemberCardInfo() {
        return buyMemberCardInfo;
    }

    public void setBuyMemberCardInfo(RespRichText buyMemberCardInfo) {
        this.buyMemberCardInfo = buyMemberCardInfo;
    }

    /**
     * Creates and stores an empty list when the server sent none, so callers can iterate or add
     * without a null check; buyMemberCardInfo gets no such default.
     */
    @NonNull
    public List<RespGoods> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<RespGoods> list) {
        this.list = list;
    }

}
