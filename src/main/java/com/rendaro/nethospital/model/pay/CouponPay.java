/*
 * Coupon payment option: it keeps the chosen coupon and the number of usable coupons and shows
 * either the coupon's value or that count in one TextView. User choices via selectCoupon(coupon,
 * count) notify the mediator; refreshes coming through onNotifyReceive or setCount redraw without
 * notifying back.
 */
package com.rendaro.nethospital.model.pay;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaro.common.util.DecimalMath;
import com.rendaro.nethospital.data.Coupon;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 优惠券支付方式。
 */
public class CouponPay extends Paytype {
	private TextView tvCoupon;
	private Coupon coupon;
	/**
	 * 可用优惠券张数。
	 */
	private int count;

	public void initView(@NonNull ViewGroup container, @NonNull TextView tvCoupon, int count) {
		this.tvCoupon = tvCoupon;
		this.count = count;
		container.setVisibility(View.VISIBLE);
		this.tvCoupon.setVisibility(View.VISIBLE);
		// Starts with no coupon and sends no notification.
		selectCoupon(null, count, false);
	}

	@Override
	public void onNotifyReceive(BigDecimal newLeftMoney) {
		// Once nothing is left to pay, the coupon is dropped so getMoney returns zero.
		if (DecimalMath.isLessOrEqual(newLeftMoney, BigDecimal.ZERO)) {
			coupon = null;
		}
		selectCoupon(coupon, count, false);
	}

	@Override
	public boolean isSelected() {
		return coupon != null;
	}

	public void selectCoupon(Coupon coupon, int count) {
		selectCoupon(coupon, count, true);
	}

	private void selectCoupon(Coupon coupon, int count, boolean notify) {
		this.coupon = coupon;
		this.count = count;
		// No coupon or a zero value shows the count, e.g. 0 gives 没有可用 and 3 gives 3张可用; otherwise
		// the value with two decimals, e.g. 5 gives 5.00元.
		if (coupon == null || DecimalMath.isLessOrEqual(coupon.getMoneyNum(), BigDecimal.ZERO)) {
			if (count <= 0) {
				tvCoupon.setText("没有可用");
			} else {
				tvCoupon.setText(String.format(Locale.getDefault(), "%d张可用", count));
			}
		} else {
			tvCoupon.setText(String.format("%s元", String.format(Locale.US, "%.2f", coupon.getMoney())));
		}
		if (notify) {
			sendNotify();
		}
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCount(int count) {
		this.count = count;
		selectCoupon(coupon, count, false);
	}

	@Override
	public BigDecimal getMoney() {
		return coupon == null ? BigDecimal.ZERO : coupon.getMoneyNum();
	}

}
