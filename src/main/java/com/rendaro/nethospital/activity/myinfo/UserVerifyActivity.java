/*
 * Verifies a patient by the name they type, then logs them in. The name and device id go to a
 * verify-and-login request. On success the screen returns RESULT_OK and hands over to
 * onLoginSuccess. Help words loaded in the background can replace the tips text and show a button
 * that dials the help-words phone number. A text watcher hides the error line on each edit; it is
 * attached in onResume and removed in onPause.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class UserVerifyActivity extends UserLoginBaseActivity {
	/**
	 * Counts name mismatches that got the retry message. The first two mismatches raise it to 1
	 * and then 2. The third and any later one fail the `< 2` check and show the contact-support
	 * text.
	 */
	private int failCount = 0;
	private EditText nameInput;
	private TextView errorText;
	private TextWatcher inputWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because initViews looks its views up by id in
		// this layout.
		setContentView(R.layout.activity_user_verify);
		super.onCreate(savedInstanceState);

		// This runs after super.onCreate, so by the time onResume runs the watcher exists and can
		// be attached.
		this.loadHelpWords();
	}

	@Override
	protected void initViews() {
		this.setBackButtonVisible(true);
		this.setTitleText("就诊人验证");

		this.nameInput = (EditText) this.findViewById(R.id.et_user_verify);
		this.errorText = (TextView) this.findViewById(R.id.tv_user_verify_error);
		this.findViewById(R.id.btn_user_verify_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserVerifyActivity.this.submitPatientName();
			}
		});
	}

	private void loadHelpWords() {
		this.inputWatcher = new TextWatcher() {

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			// Typing anything hides a mismatch message that is on screen.
			@Override public void afterTextChanged(Editable s) {
				UserVerifyActivity.this.errorText.setVisibility(View.INVISIBLE);
			}
		};

		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
			@Override
			public void whenHelpWordsGeted(DailPurchasingService words) {
				// The server text replaces the tips only when it is non-empty. Otherwise the
				// layout's own tips stay.
				String tipsText = words.getPatientLoginCheckNameNoticeText();
				if (!TextUtils.isEmpty(tipsText)) {
					((TextView) UserVerifyActivity.this.findViewById(R.id.tv_user_verify_tips)).setText(tipsText);
				}
				final String phone = words.getPhone();
				// The phone button is made visible only when the number has non-whitespace
				// characters. Its click dials that same number.
				if (!phone.trim().isEmpty()) {
					Button btn = (Button) UserVerifyActivity.this.findViewById(R.id.tv_user_verify_phone);
					btn.setVisibility(View.VISIBLE);
					btn.setText(String.format("客服：%s", new Object[] { phone }));
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtils.dialPhone(UserVerifyActivity.this, phone);
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaching here and removing in onPause keeps a single registration for each visible
		// period. Without the removal, every resume would add the watcher again.
		if ((this.nameInput == null) || (this.inputWatcher == null)) return;
		this.nameInput.addTextChangedListener(this.inputWatcher);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if ((this.nameInput == null) || (this.inputWatcher == null)) return;
		this.nameInput.removeTextChangedListener(this.inputWatcher);
	}

	private void submitPatientName() {
		String name = this.nameInput.getText().toString().trim();
		// A blank or whitespace-only name sends nothing and shows no message.
		if (TextUtils.isEmpty(name)) return;

		Map<String, String> subUserData = new HashMap();
		subUserData.put("patientName", name);
		subUserData.put("deviceId", MyApplication.getImei());

		sendLegacyRequest("/api/passport/verifyPatientNameAndLogin", subUserData, this);
	}

	@Override
	public void onParseHttpResponse(String response) {
		dismissLoading();

		HttpRequestResponse res = new BaseRequest().parseResponse(response);
		// Failure codes other than patientNameIsError, matched ignoring case, leave the screen as
		// it was. Only the loading indicator is dismissed.
		if (res.result) {
			setResult(RESULT_OK);
			onLoginSuccess();

		} else {
			if ("patientNameIsError".equalsIgnoreCase(res.code)) {
				if (this.failCount < 2) {
					this.failCount++;
					this.errorText.setText("您输入的姓名有误，请重新输入");
				} else {
					this.errorText.setText("您输入的姓名有误，如有疑问请联系客服");
				}
				this.errorText.setVisibility(View.VISIBLE);
			}
		}
	}
}
