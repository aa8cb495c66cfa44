/*
 * Collects a withdrawal request: bank, branch, card number, name, ID number, amount and an SMS
 * code. It checks these in a fixed order and posts them to applyWithdraw, finishing the screen on
 * success. The upper limit comes from the "money" extra, which the static starters set and
 * onCreate parses into balance. The bank is picked from a dialog of banks fetched from the server,
 * and picking one resets the branch. The branch is picked in BankAreaListActivity under request
 * code 100. Requesting an SMS code runs a 60-second countdown on a worker thread, which posts each
 * button update back to the UI thread.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.DecimalMath;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BankAreaListActivity;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.model.Bank;
import com.rendaro.nethospital.model.BranchBank;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WalletWithdrawActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Used as the dialog builder's context. It is the activity itself, not the application
	 * context.
	 */
	private Context context = this;

	/**
	 * Both start as empty objects rather than null, so the validity checks in onClick and
	 * submitWithdraw can run before anything is chosen.
	 */
	private Bank bank = new Bank();
	private BranchBank branchBank = new BranchBank();
	private LinearLayout.LayoutParams tipParams;
	private LinearLayout tipsLayout;

	/**
	 * Stays zero until onCreate parses the extra. It is the upper bound the amount is checked
	 * against.
	 */
	private BigDecimal balance = BigDecimal.ZERO;
	private EditText bankCardInput;
	private EditText idCardInput;
	private EditText moneyInput;
	private Button bankButton;
	private Button branchBankButton;
	private EditText smsCodeInput;
	private Button smsCodeButton;
	/**
	 * Read from preferences under key_user_mobile, "" when absent. It is sent with both the SMS
	 * request and the withdrawal, and shown masked.
	 */
	private String mobile;

	/**
	 * The float becomes text through String.valueOf. For example, 12.5f is passed on as "12.5".
	 */
	public static void startWithAmount(Context context, float amount) {
		startWithMoney(context, String.valueOf(amount));
	}
	
	public static void startWithMoney(Context context, String amount) {
		Intent intent = new Intent(context, WalletWithdrawActivity.class);
		intent.putExtra("money", amount);
		context.startActivity(intent);
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		setTitleText("提现");

		Button btnRight = (Button) findViewById(R.id.btn_title_bar_right);
		btnRight.setText("提交");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		mobile = PreferenceHelper.getPreferences().getString("key_user_mobile", "");
		((TextView)findViewById(R.id.tv_withdraw_mobile)).setText(AppUtils.maskMiddle(mobile));
		
		bankButton = (Button) findViewById(R.id.btn_withdraw_bank);
		bankButton.setOnClickListener(this);
		branchBankButton = (Button) findViewById(R.id.btn_withdraw_branch_bank);
		branchBankButton.setOnClickListener(this);
		smsCodeButton = (Button) findViewById(R.id.btn_withdraw_smscode);
		smsCodeButton.setOnClickListener(this);

		bankCardInput = (EditText) findViewById(R.id.et_withdraw_bankcard);
		idCardInput = (EditText) findViewById(R.id.et_withdraw_idcard);

		smsCodeInput = (EditText) findViewById(R.id.et_withdraw_smscode);

		findViewById(R.id.btn_et_withdraw_reset_bankcard).setOnClickListener(this);
		findViewById(R.id.btn_et_withdraw_reset_idcard).setOnClickListener(this);
		findViewById(R.id.btn_et_withdraw_reset_money).setOnClickListener(this);
		findViewById(R.id.btn_et_withdraw_reset_smscode).setOnClickListener(this);

		tipsLayout = (LinearLayout) ViewUtils.findView(this, R.id.layout_wallet_withdraw_tips);
		tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A single params object with a 10dp top margin is reused for every tip view that
		// addTipView adds.
		tipParams.setMargins(0, (int)DensityUtil.dpToPx(this, 10.0F), 0, 0);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so initViews can find its views. moneyInput is
		// looked up only after super.onCreate, so it is not yet set while initViews runs.
		setContentView(R.layout.activity_wallet_withdraw);
		super.onCreate(savedInstanceState);

		this.balance = DecimalMath.parseDecimal(getIntent().getStringExtra("money"));

		moneyInput = (EditText) findViewById(R.id.et_withdraw_money);
		// For a balance of 12.5 the hint reads "可提现金额 12.5 元".
		moneyInput.setHint("可提现金额 " + this.balance.toString() + " 元");
		this.loadWithdrawAttention();
	}

	private void loadWithdrawAttention() {
		sendLegacyRequestWithLoading("/api/withdraw/getWithdrawAttention", null, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				HttpRequestResponse res = new BaseRequest().parseResponse(response);
				if (res.result) {
					// The reply's data is read as a list of strings. When it parses, the old tips
					// are removed first, so a reload replaces them rather than appending.
					List<String> tips = (List<String>) new BaseRequest().parseElement(res.data, new TypeToken<List<String>>() {}.getType());
					if (tips != null) {
						tipsLayout.removeAllViews();
						for (String filenode : tips) {
							addTipView(filenode);
						}
					}
				}
			}
		}, false);
	}

	private void addTipView(String tipText) {
		// Empty tip strings add no view.
		if (TextUtils.isEmpty(tipText))
			return;
		TextView tv = new TextView(this);
		tv.setText(tipText);
		tv.setTextColor(getResources().getColor(R.color.text_light));
		// getDimension returns pixels, while setTextSize(float) takes sp, so the value is
		// converted first.
		tv.setTextSize(DensityUtil.pxToSp(this, getResources().getDimension(R.dimen.text_size_minor)));
		tipsLayout.addView(tv, tipParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_bar_right:
			submitWithdraw();
			break;
		case R.id.btn_withdraw_bank:
			requestBankList();
			break;
		case R.id.btn_withdraw_branch_bank:
			// A branch can only be chosen once a valid bank is set, because the bank is passed to
			// the branch picker.
			if (bank.isBankValid())
				chooseBranchBank();
			else
				Toast.makeText(MyApplication.getAppContext(), "请先选择银行", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_et_withdraw_reset_bankcard:
			bankCardInput.setText("");
			break;
		case R.id.btn_et_withdraw_reset_idcard:
			idCardInput.setText("");
			break;
		case R.id.btn_et_withdraw_reset_money:
			moneyInput.setText("");
			break;
		case R.id.btn_withdraw_smscode:
			requestSmsCode();
			// The code field gets focus as soon as the request is sent, before any reply arrives.
			smsCodeInput.requestFocus();
			break;
		case R.id.btn_et_withdraw_reset_smscode:
			smsCodeInput.setText("");
			break;
		default:
			break;
		}
	}

	private void submitWithdraw() {
		// Checks run in order, and the first that fails shows its toast and stops. The order is
		// bank, branch, card presence, card format, name, ID number, amount presence, amount
		// range, then SMS code.
		if (bank == null || !bank.isBankValid()) {
			Toast.makeText(MyApplication.getAppContext(), "请选择银行", Toast.LENGTH_SHORT).show();
			return;
		}

		if (branchBank == null || !branchBank.isValid()) {
			Toast.makeText(MyApplication.getAppContext(), "请选择开户支行", Toast.LENGTH_SHORT).show();
			return;
		}

		String bankAccount = bankCardInput.getText().toString().trim();
		if (TextUtils.isEmpty(bankAccount)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写卡号", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!AppUtils.isBankCardNumber(bankAccount)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写正确的卡号", Toast.LENGTH_SHORT).show();
			return;
		}

		String name = ((TextView) findViewById(R.id.tv_withdraw_name)).getEditableText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String certificateNum = idCardInput.getText().toString().trim();
		if (TextUtils.isEmpty(certificateNum)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写身份证号", Toast.LENGTH_SHORT).show();
			return;
		}

		String moneyText = moneyInput.getEditableText().toString().trim();
		if (TextUtils.isEmpty(moneyText)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写提现金额", Toast.LENGTH_SHORT).show();
			return;
		}

		BigDecimal amount = DecimalMath.parseDecimal(moneyText);
		// The amount must be above zero and at most the balance. With a balance of 100, "100"
		// passes, "100.01" is rejected with the limit message, and "0" is rejected as invalid.
		if (DecimalMath.isLessOrEqual(amount, BigDecimal.ZERO)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写有效提现金额", Toast.LENGTH_SHORT).show();
			return;
		}
		if (DecimalMath.isGreaterThan(amount, balance)) {
			Toast.makeText(MyApplication.getAppContext(), "您最多只能提现" + this.balance.toString() + "元", Toast.LENGTH_SHORT).show();
			return;
		}

		String smscode = smsCodeInput.getText().toString().trim();
		if (TextUtils.isEmpty(smscode)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写手机验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("mobile", this.mobile);
		requestData.put("code", smscode);
		
		requestData.put("bankName", bank.getBankName());
		requestData.put("subbranchCode", branchBank.getSubbranchCode());
		requestData.put("bankAccount", bankAccount);
		requestData.put("certificateNum", certificateNum);
		requestData.put("amount", amount.toString());
		requestData.put("trueName", name);
		// Passing this routes the reply to onParseHttpResponse below, where the base handler sets
		// requestSucceeded.
		sendLegacyRequestWithLoadingDialog("/api/withdraw/applyWithdraw", requestData, this);
	}

	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);

		// On failure the screen stays open with all inputs kept.
		if (requestSucceeded) {
			Toast.makeText(MyApplication.getAppContext(), "提现申请提交成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void requestBankList() {
		sendLegacyRequestWithLoadingDialog("/api/index_app/getBankList", null, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				dismissLoading();
				HttpRequestResponse res = new BaseRequest().parseResponse(response);
				// Only a successful reply whose data is a JSON object with a non-empty bankList
				// opens the dialog. Any other reply returns silently.
				if (!res.result || res.data == null)
					return;

				List<Bank> banks = null;
				if (res.data.isJsonObject())
				{
					JsonObject data = res.data.getAsJsonObject();
					if (data.has("bankList"))
						banks = (List<Bank>) new BaseRequest().parseElement(data.get("bankList"), new TypeToken<List<Bank>>() {}.getType());
				}
				if (banks == null || banks.isEmpty())
					return;

				showBankDialog(banks);
			}
		});
	}

	private void chooseBranchBank() {
		Intent intent = new Intent(MyApplication.getAppContext(), BankAreaListActivity.class);

		// The chosen bank travels in the "data" extra. The picker sends the branch back under the
		// same key, with request code 100.
		intent.putExtra("type", "2");
		intent.putExtra("data", bank);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Replies for other request codes, and cancelled picks, leave the current branch
		// unchanged.
		if (requestCode != 100 || resultCode != Activity.RESULT_OK)
			return;

		BranchBank branch = (BranchBank) data
				.getSerializableExtra("data");

		if (branch == null)
			return;

		branchBank = branch;

		this.branchBankButton.setText(this.branchBank.getSubbranchName());
	}

	/**
	 * Kept in a field so onPause can dismiss the dialog when the screen leaves the foreground.
	 */
	private Dialog dialog;

	private void showBankDialog(final List<Bank> banks) {
		if (banks == null || banks.isEmpty())
			return;

		String[] items = new String[banks.size()];
		// Names are added in list order, so the clicked index "which" maps straight back to
		// banks.get(which).
		for (int i = 0; i < banks.size(); i++)
			items[i] = banks.get(i).getBankName();

		dialog = new AlertDialog.Builder(context).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bank = banks.get(which);
						bankButton.setText(bank.getBankName());

						// A branch chosen for the previous bank no longer applies. It is reset to
						// an empty BranchBank, which makes submit ask for a branch again.
						branchBank = new BranchBank();
						branchBankButton.setText("请选择");
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (dialog != null)
			dialog.dismiss();
	}

	private void startCountdown()
	{
		smsCodeButton.setEnabled(false);
		// The label is captured before the countdown overwrites it, so it can be restored at the
		// end.
		final String originalText = smsCodeButton.getText().toString();
		new Thread() {
			@Override
			public void run() {
				// Each pass sleeps one second and then shows the remaining count. The button shows
				// "60秒" after the first second and "1秒" after the sixtieth, then is re-enabled at
				// once. An interrupt only cuts that one sleep short.
				for (int sec = 60; sec > 0; sec = sec - 1) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ignored) {}
					final int seconds = sec;
					// Button changes must run on the UI thread, so each update is posted from the
					// worker thread.
					WalletWithdrawActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							smsCodeButton.setText(String.format(Locale.getDefault(), "%d秒", seconds));
						}
					});
				}
				
				WalletWithdrawActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						smsCodeButton.setEnabled(true);
						smsCodeButton.setText(originalText);
					}
				});
			};
		}.start();
	}

	private void requestSmsCode() {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("mobile", this.mobile);

		// The button is disabled while the request is in flight to block repeat taps. It is
		// re-enabled when any reply arrives. Only a successful reply then starts the countdown,
		// which disables it again.
		smsCodeButton.setEnabled(false);
		sendLegacyRequestWithLoadingDialog("/api/withdraw/getSmsCode",
				requestData, new HttpParseListener() {
					@Override
					public void onParseHttpResponse(String response) {
						smsCodeButton.setEnabled(true);
						dismissLoading();
						HttpRequestResponse res = new BaseRequest()
								.parseResponse(response);
						if (res.result) {
							startCountdown();
							Toast.makeText(MyApplication.getAppContext(), "验证码已经发送",
								Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
