/*
 * Online payment option offering two channels, WeChat Pay and Alipay, each a clickable row with a
 * tick image. onNotifyReceive passes the remaining amount to update, which shows it, disables both
 * rows when it is zero and otherwise re-ticks the remembered channel, all without notifying; user
 * clicks switch channel and notify the mediator. initView must run first, since update and clicks
 * use the views it stores.
 */
package com.rendaro.nethospital.model.pay;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.common.util.DecimalMath;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ToPayBaseActivity;
import com.rendaro.nethospital.util.LogUtil;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 在线支付方式。
 */
public class OnlinePay extends Paytype implements View.OnClickListener {

	/**
	 * 微信支付。
	 */
	private static final int CHANNEL_WECHATPAY = 1;
	/**
	 * 支付宝。
	 */
	private static final int CHANNEL_ALIPAY = 2;
	/**
	 * 未选择。
	 */
	private static final int CHANNEL_NONE = 0;
	private TextView tvMoney;
	private ViewGroup layoutWechat;
	private ViewGroup layoutAlipay;
	private ImageView ivWechat;
	private ImageView ivAlipay;
	/**
	 * 支付渠道。
	 */
	private int channel = CHANNEL_WECHATPAY;
	/**
	 * Stays false until update or a click picks a channel.
	 */
	private boolean isSelected = false;

	/**
	 * @param container
	 *            显示容器。
	 */
	public void initView(@NonNull ViewGroup container, @NonNull TextView tvMoney, @NonNull ViewGroup layoutWechat, @NonNull ImageView ivWechat,
			@NonNull ViewGroup layoutAlipay, @NonNull ImageView ivAlipay) {
		container.setVisibility(View.VISIBLE);

		this.tvMoney = tvMoney;
		this.layoutWechat = layoutWechat;
		this.layoutAlipay = layoutAlipay;
		this.ivWechat = ivWechat;
		this.ivAlipay = ivAlipay;

		this.layoutWechat.setOnClickListener(this);
		this.layoutAlipay.setOnClickListener(this);
	}

	@Override
	public void onNotifyReceive(BigDecimal leftMoney) {
		update(leftMoney);
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == layoutWechat.getId()) {
			// isSelectable asks the mediator and throws if none was set, so clicks need
			// setMediator to have been called.
			if (isSelectable()) {
				changeChannel(CHANNEL_WECHATPAY, true);
			}
		} else if (id == layoutAlipay.getId()) {
			if (isSelectable()) {
				changeChannel(CHANNEL_ALIPAY, true);
			}
		}
	}

	private void changeChannel(int newChannel, boolean notify) {
		switch (newChannel) {
		case CHANNEL_WECHATPAY:
			isSelected = true;
			channel = newChannel;
			ivWechat.setImageResource(R.drawable.ico_gou);
			ivAlipay.setImageResource(R.drawable.ico_konggou);
			break;
		case CHANNEL_ALIPAY:
			isSelected = true;
			channel = newChannel;
			ivWechat.setImageResource(R.drawable.ico_konggou);
			ivAlipay.setImageResource(R.drawable.ico_gou);
			break;
		// Clearing leaves channel untouched, so the last real channel comes back when money is
		// owed again.
		case CHANNEL_NONE:
			isSelected = false;
			ivWechat.setImageResource(R.drawable.ico_konggou);
			ivAlipay.setImageResource(R.drawable.ico_konggou);
			break;
		// Unknown values return early, changing nothing and sending no notification.
		default:
			return;
		}
		if (notify) {
			sendNotify();
		}
	}

	private void update(BigDecimal money) {
		LogUtil.logWarning("OnlinePay update money is " + money);
		// Negative amounts are clamped, e.g. -3.50 shows 0.00, disables both rows and unticks
		// them; 12.5 shows 12.50 and re-ticks the channel.
		if (DecimalMath.isLessOrEqual(money, BigDecimal.ZERO)) {
			money = BigDecimal.ZERO;
		}
		this.money = money;
		tvMoney.setText(String.format(Locale.US,"%.2f", money));
		if (DecimalMath.isEqual(money, BigDecimal.ZERO)) {
			layoutWechat.setEnabled(false);
			layoutAlipay.setEnabled(false);
			changeChannel(CHANNEL_NONE, false);
		} else {
			layoutWechat.setEnabled(true);
			layoutAlipay.setEnabled(true);
			if (channel == CHANNEL_NONE) {
				channel = CHANNEL_WECHATPAY;
			}
			changeChannel(channel, false);
		}

	}

	/**
	 * 获取支付渠道。
	 */
	public ToPayBaseActivity.PayMethod getPayChannel() {
		// Any channel other than Alipay, including when nothing is selected, reports WeChat Pay.
		return channel == CHANNEL_ALIPAY ? ToPayBaseActivity.PayMethod.ALIPAY : ToPayBaseActivity.PayMethod.WECHATPAY;
	}

}
