/*
 * Wallet balance payment option: a clickable row that, when ticked, takes as much of the amount
 * due as the balance allows. The row reacts to clicks only when the balance is above zero, and
 * money above zero is what counts as selected.
 */
package com.rendaro.nethospital.model.pay;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.common.util.DecimalMath;
import com.rendaro.nethospital.R;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 余额支付。
 */
public class WalletPay extends Paytype implements View.OnClickListener {
	private TextView tvMoney;
	private ViewGroup layoutWallet;
	private ImageView ivSelect;
	/**
	 * 用户钱包余额。
	 */
	private BigDecimal walletAmount;

	/**
	 * @param container 显示容器。
	 */
	public void initView(@NonNull ViewGroup container, @NonNull TextView tvMoney, @NonNull TextView tvWalletAmount, @NonNull ImageView ivSelect,
			BigDecimal walletAmount) {
		this.layoutWallet = container;
		container.setVisibility(View.VISIBLE);
		this.tvMoney = tvMoney;
		this.ivSelect = ivSelect;
		this.walletAmount = walletAmount;
		// The balance line uses a currency sign and two decimals with US formatting.
		tvWalletAmount.setText(String.format(Locale.US,"\u00a5%.2f", this.walletAmount));
		updateStatus(false);
		if (DecimalMath.isGreaterThan(walletAmount, BigDecimal.ZERO)) {
			container.setOnClickListener(this);
		}
	}

	@Override
	public void onNotifyReceive(BigDecimal leftMoney) {
		// With a positive balance, each refresh ticks the wallet whenever money is still owed and
		// unticks it otherwise.
		if (DecimalMath.isGreaterThan(walletAmount, BigDecimal.ZERO)) {
			boolean enabled = DecimalMath.isGreaterThan(leftMoney, BigDecimal.ZERO);
			layoutWallet.setEnabled(enabled);
			updateStatus(enabled);
		}
	}

	@Override
	public boolean isSelected() {
		return DecimalMath.isGreaterThan(money, BigDecimal.ZERO);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == layoutWallet.getId()) {
			if (isSelectable()) {
				// Toggles based on the current money, then tells the mediator.
				updateStatus(!isSelected());
				sendNotify();
			}
		}
	}

	private void updateStatus(boolean selected) {
		if (selected) {
			ivSelect.setImageResource(R.drawable.ico_zhifugou);
			BigDecimal leftMoney = getLeftMoney();
			// Worked amounts: remaining 30 and balance 50 take 30; remaining 80 and balance 50
			// take 50; a negative remaining falls back to the order total.
			if (DecimalMath.isGreaterOrEqual(leftMoney, BigDecimal.ZERO)) {
				this.money = DecimalMath.min(leftMoney, walletAmount);
			} else {
				BigDecimal totalAmount = mediator.getTotalAmount();
				this.money = DecimalMath.min(totalAmount, walletAmount);
			}
			tvMoney.setText(String.format("%.2f", money));
		} else {
			ivSelect.setImageResource(R.drawable.ico_zhifumeigou);
			money = BigDecimal.ZERO;
			tvMoney.setText("0.00");
		}
	}

	public BigDecimal getWalletAmount() {
		return walletAmount;
	}

}
