/*
 * Base of the payment options, which coordinate through one shared BasePayMediator: an option
 * reports its own changes with sendNotify and receives new remaining amounts through
 * onNotifyReceive.
 */
package com.rendaro.nethospital.model.pay;

import android.support.annotation.NonNull;

import com.rendaro.nethospital.model.BaseModel;

import java.math.BigDecimal;

/**
 * 缴费方式。
 */
public abstract class Paytype extends BaseModel {

	/**
	 * Package-private so subclasses here read it directly; setMediator must be called before
	 * isSelectable or getLeftMoney.
	 */
	BasePayMediator mediator;
	protected BigDecimal money = BigDecimal.ZERO;

	/**
	 * 数据更新通知。当有新的剩余待支付金额通知时，需要更新对应数据。
	 * 
	 * @param newLeftMoney
	 *            剩余待支付金额。
	 */
	public abstract void onNotifyReceive(BigDecimal newLeftMoney);

	/**
	 * 选择状态。
	 * 
	 * @return true 已选择，false 未选择。
	 */
	public abstract boolean isSelected();

	/**
	 * 设置监视仲裁者。
	 */
	public void setMediator(@NonNull BasePayMediator mediator) {
		this.mediator = mediator;
	}

	/**
	 * 发送数据变化通知。
	 */
	void sendNotify() {
		// Without a mediator the notification is silently dropped, unlike isSelectable and
		// getLeftMoney, which throw.
		if (mediator != null) {
			mediator.distribute(this);
		}
	}

	/**
	 * 是否能操作此缴费方式。
	 */
	boolean isSelectable() {
		check();
		return mediator.canPay(this);
	}

	BigDecimal getLeftMoney() {
		check();
		return mediator.calculateRemaining(this);
	}

	public BigDecimal getMoney() {
		return money;
	}

	private void check() {
		if (mediator == null) {
			throw new RuntimeException("Must call method setMediator(PaytypeMediator mediator) when init this object.");
		}
	}

}
