/*
 * Serves both the forgot-password and change-password flows with one form. The caller passes the
 * title and a from code, and that code picks the endpoint that receives the new password. The
 * password is trimmed, checked for length, hashed and posted. Success shows a toast and closes the
 * screen.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private int from;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_password);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		from = intent.getIntExtra("from", 0);
		// finish() does not stop this method, so the setup below still runs before the activity
		// closes.
		if (TextUtils.isEmpty(title) || from == 0) {
			finish();
		}
		switch (from) {
			case 2002:				//忘记密码
				url = "/api/user_forgetpass/modifyPassword";
				break;
			case 2003:					//修改密码
				url = "/api/user_modpassword/modPassword";
				break;
		}

		setTitleText(title);
		setBackButtonVisible(true);

		findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(this);
		findViewById(R.id.btn_modify_password_submit).setOnClickListener(this);
	}

	private void submit() {
		EditText passwordText = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
		// Leading and trailing spaces are removed before the length check and hashing.
		String password = passwordText.getText().toString().trim();
		if (!AppUtils.isValidPasswordLength(password)) {
			Toast.makeText(MyApplication.getAppContext(), "密码格式错误，请重新输入。", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the hash of the password is sent, never the typed text.
		params.put("password", AppUtils.hashString(password));
		sendLegacyRequestWithLoadingDialog(url, params, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_modify_password_submit:
				submit();
				break;
			case R.id.btn_inclue_layout_inputpwd_showpwd:
				EditText passwordText = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
				AppUtils.togglePasswordVisibility(passwordText);
				break;
		}

	}

	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);
		// On failure nothing happens here, so the form stays open for another try.
		if (requestSucceeded) {
			Toast.makeText(MyApplication.getAppContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
