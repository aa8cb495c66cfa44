/*
 * One shopping-cart line: the goods, its quantity, selection state, rich-text tips and flags for
 * quantity changes and member pricing. getGoods and getTips create empty objects on demand, so
 * callers never get null from them.
 */
package com.rendaro.nethospital.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.rendaro.nethospital.model.response.RespRichText;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表项。
 */
public class ShoppingCartItem extends BaseModel {
	private Goods goods;
	/**
	 * Public, like isSelected, so it can be changed without the setter; the getter reads the same
	 * field.
	 */
	public int amount;
	private List<RespRichText> tips;
	/**
	 * 是否选中。
	 */
	public boolean isSelected;
	/**
	 * 是否能减数量。
	 */
	private boolean amountDecreatable = true;
	/**
	 * 是否能加数量。
	 */
	private boolean amountIncreatable = true;
	/**
	 * 是否能使用会员价。
	 */
	private boolean canUseMemberPrice;

	public ShoppingCartItem(@NonNull Goods goods, int amount) {
		this.goods = goods;
		this.amount = amount;
	}

	public String getGoodsId() {
		return getGoods().getId();
	}

	@NonNull
	public Goods getGoods() {
		// Replaces a null goods, e.g. after setGoods(null), with an empty Goods and keeps it, so
		// getGoodsId and isRx never hit null.
		if (goods == null) {
			goods = new Goods();
		}
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isAmountDecreatable() {
		// Once the amount exceeds one, decreasing is allowed whatever the flag: flag false with
		// amount 3 gives true, with amount 1 gives false.
		return amountDecreatable || amount > 1;
	}

	public void setAmountDecreatable(boolean amountDecreatable) {
		this.amountDecreatable = amountDecreatable;
	}

	public boolean isAmountIncreatable() {
		return amountIncreatable;
	}

	public void setAmountIncreatable(boolean amountIncreatable) {
		this.amountIncreatable = amountIncreatable;
	}

	public boolean isCanUseMemberPrice() {
		return canUseMemberPrice;
	}

	public void setCanUseMemberPrice(boolean canUseMemberPrice) {
		this.canUseMemberPrice = canUseMemberPrice;
	}

	@NonNull
	public List<RespRichText> getTips() {
		// Stores the new list, so items added to the returned list stay with this item.
		if (tips == null) {
			tips = new ArrayList<>();
		}
		return tips;
	}

	public void setTips(List<RespRichText> tips) {
		this.tips = tips;
	}

	public boolean isRx() {
		return getGoods().isRX();
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
