/*
 * Shows the user's wallet balance above their coupon list, and links to wallet details,
 * withdrawal, coupon history and binding a coupon code. The balance comes from the myWallet
 * request. That request runs with the blocking loading variant on every resume and without
 * blocking on pull-down. The coupon list lives in a fragment. This activity gives the fragment the
 * top view as its header and listens to it for coupon counts and refreshes. The header must be
 * inflated in initViews before onCreate passes it to the fragment.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.MyCouponFragment;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WalletActivity extends BaseActivity
	implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		MyCouponFragment.CouponCountListener {

	private View topView; //列表顶部View
	private TextView balanceText; //余额，在 topView 中
	private TextView couponCountText; //优惠券数量，在 topView 中
	private Button detailButton; //我的明细，在 topView 中
	private Button withdrawButton; //提现，在 topView 中
	private EditText bandInput; //输入券号，在 topView 中
	private MyCouponFragment couponFragment; //我的优惠券列表中 UI

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so initViews can find views in this layout.
		setContentView(R.layout.activity_wallet);
		super.onCreate(savedInstanceState);

		// After the activity is re-created, the fragment manager already holds the fragment, so it
		// is reused. A new one is added only in the transaction below, which keeps a second list
		// out of the same container.
		MyCouponFragment restored = (MyCouponFragment) getSupportFragmentManager()
			.findFragmentById(R.id.fragment_activity_wallet_mycoupon);
		this.couponFragment = (restored != null) ? restored : new MyCouponFragment();
		this.couponFragment.setType(0);
		// topView is created in initViews. If this ran before initViews, the fragment would get a
		// null header.
		this.couponFragment.setHeaderView(this.topView);
		this.couponFragment.setCountListener(this);
		this.couponFragment.setRefreshListener(this);
		if (restored == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_activity_wallet_mycoupon, this.couponFragment)
				.commit();
		}
	}

	@Override
	protected void initViews() {
		this.setTitleText("我的钱包");
		this.setBackButtonVisible(true);

		this.topView = LayoutInflater.from(this).inflate(R.layout.layout_wallet_top, null);
		this.balanceText = (TextView) ViewUtils.findView(this.topView, R.id.tv_wallet_money);
		this.detailButton = (Button) ViewUtils.findView(this.topView, R.id.btn_wallet_detail);
		this.withdrawButton = (Button) ViewUtils.findView(this.topView, R.id.btn_wallet_withdraw);
		this.couponCountText = (TextView) ViewUtils.findView(this.topView, R.id.tv_wallet_coupon_count);
		this.bandInput = (EditText) ViewUtils.findView(this.topView, R.id.et_mycoupon_band);

		this.detailButton.setOnClickListener(this);
		this.withdrawButton.setOnClickListener(this);
		ViewUtils.findView(this.topView, R.id.bt_mycoupon_band).setOnClickListener(this);

		ViewUtils.findView(this, R.id.btn_wallet_coupon_history).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_mycoupon_band:
				{
					AppUtils.hideKeyboard(this); //收起输入法
					String code = this.bandInput.getEditableText().toString().trim();
					// The code is trimmed here, so bindCoupon sees an empty string for
					// whitespace-only input.
					this.bindCoupon(code);
				}
				break;

			case R.id.btn_wallet_coupon_history:
				startActivity(new Intent(this, CouponHistoryActivity.class));
				break;

			case R.id.btn_wallet_detail:
				// Details need a parsed wallet whose detail URL is non-empty. Withdrawal only
				// needs a parsed wallet, and it passes the balance as a float.
				if ((this.wallet != null) && this.wallet.isValid()) {
					CommonWebviewActivity.start(this, this.wallet.getWalletDetailUrl(), true);
				}
				break;

			case R.id.btn_wallet_withdraw:
				if (this.wallet != null) {
					WalletWithdrawActivity.startWithAmount(this, this.wallet.getWalletBalanceNum());
				}
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The wallet is reloaded each time the screen comes back, for example after returning from
		// the withdraw screen.
		this.refreshWallet();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.bandInput.clearFocus();
	}

	private void refreshWallet() {
		this.requestWallet(true);
	}

	private void requestWallet(boolean blockMainThread) {
		sendLegacyRequestWithLoading("/api/user_center/myWallet", null, this, blockMainThread);
	}

	/**
	 * Holds the last wallet parsed from a successful reply. It stays null until then, which is why
	 * the click handlers check it.
	 */
	private MyWallet wallet;
	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);
		// requestSucceeded is set by the base handler. On failure the previous wallet and balance
		// stay.
		if (!requestSucceeded) return;
		// responseData is the payload the base handler kept from this reply.
		this.wallet = (MyWallet) new BaseRequest().parseElement(this.responseData, MyWallet.class);
		if (this.wallet == null) return;
		// The balance string is shown as received. For example, "12.50" becomes "￥ 12.50".
		this.balanceText.setText(String.format(Locale.US, "￥ %s", new Object[] { this.wallet.getWalletBalance() }));
	}

	private void bindCoupon(String code) {
		// An empty code shows a toast and sends no request.
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast("请输入现金券码");
			return;
		}
		
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("couponCode", code);
		sendLegacyRequestWithLoadingDialog("/api/coupon/bindCoupon", request, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				dismissLoading();
				HttpRequestResponse res = new BaseRequest().parseResponse(response);
				// The bind counts as done only when the reply succeeds and carries a JSON object.
				// In that case the input is cleared and the coupon fragment's showProgressDialog
				// is called. In any other case the typed code stays and no toast appears.
				if (res.result && res.data != null && res.data.isJsonObject()) {
					bandInput.setText("");
					ToastUtil.showToast("绑定成功！");
					couponFragment.showProgressDialog();
				}
			}
		});
	}

	@Override
	public void onCountChanged(int count, boolean valid) {
		// A count reported as not valid leaves the previous text. A valid count of 3 shows "3张".
		if (valid) {
			this.couponCountText.setText(String.format(Locale.US, "%d张", new Object[] { count }));
		}
	}

	/**
	 * Parsed from responseData by BaseRequest.parseElement. The balance is kept as the server's
	 * string. getWalletBalanceNum converts it with CommonUtils.parseFloat for the withdraw screen.
	 */
	private class MyWallet extends BaseModel {
		private String account;
		public String getAccount() {
			return this.account;
		}
		public void setAccount(String account) {
			this.account = account;
		}
		private String walletBalance;
		public String getWalletBalance() {
			return this.walletBalance;
		}
		public float getWalletBalanceNum() {
			return CommonUtils.parseFloat(this.walletBalance);
		}
		public void setWalletBalance(String walletBalance) {
			this.walletBalance = walletBalance;
		}
		private String walletDetailUrl;
		public String getWalletDetailUrl() {
			// The stored URL passes through AppUtils.nullToEmpty before it is returned. isValid
			// tests that result.
			return AppUtils.nullToEmpty(this.walletDetailUrl);
		}
		public void setWalletDetailUrl(String walletDetailUrl) {
			this.walletDetailUrl = walletDetailUrl;
		}

		public boolean isValid() {
			if (TextUtils.isEmpty(this.getWalletDetailUrl())) return false;
			if (TextUtils.isEmpty(this.getWalletDetailUrl())) return false;
			return true;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down only re-requests the wallet, without the blocking loading. Pull-up does
		// nothing in this class.
		this.requestWallet(false);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
