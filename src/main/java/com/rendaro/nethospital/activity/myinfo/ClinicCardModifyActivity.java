/*
 * Edits one visitor's relationship. It needs an id extra, loads that visitor's detail from the
 * server, fills text views with name, birthday and sex, then lets the user pick a relationship
 * from a dialog and posts id, name and relationship back. The picker is created and submit is
 * enabled only after a successful load, and submitting disables the button until the response
 * comes back. Success shows a toast and closes the screen; failure re-enables submit.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class ClinicCardModifyActivity extends BaseActivity implements View.OnClickListener {

	private ClinicCardPicker loadingHelper;

	private Button submitButton;
	private TextView relationshipView;

	private String visitorId;

	/**
	 * Relationship code sent on submit; it stays "5" when the loaded card has none and the user
	 * picks nothing.
	 */
	private String relationship = "5";
	private String relationshipText = "";

	/**
	 * Taken from the loaded card; name is sent back unchanged on submit.
	 */
	private String name;
	private String sex;
	private String birthDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_clinic_card_modify);
		super.onCreate(savedInstanceState);
		final Intent intent = this.getIntent();
		// Without an id there is nothing to load, so the screen closes.
		if (getIntent() == null || TextUtils.isEmpty(intent.getStringExtra("id"))) {
			finish();
			return;
		}
		visitorId = intent.getStringExtra("id");
		loadVisitor(visitorId);
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		setTitleText("就诊人信息");

		relationshipView = (TextView) findViewById(R.id.tv_clinic_card_modify_relationship);
		findViewById(R.id.layout_clinic_card_modify_relationship).setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btn_clinic_card_modify_submit);
		submitButton.setOnClickListener(this);
	}

	private void fillForm(ClinicCard card) {
		if (card != null) {
			// The picker is created only here. That is why onPause and the relationship row check it
			// for null.
			loadingHelper = new ClinicCardPicker(this);

			name = card.getName();
			birthDay = card.getBirthDay();
			relationshipText = AppUtils.nullToEmpty(AppUtils.getRelationName(card.getRelationship()));
			Object relationshipCode = card.getRelationship();
			// A null relationship keeps the previous code, the default "5".
			if (relationshipCode != null) {
				relationship = String.valueOf(relationshipCode);
			}
			// sex holds the display text from getSexCn, not a code, and is only shown.
			sex = card.getSexCn();

			((TextView) findViewById(R.id.tv_clinic_card_modify_name)).setText(name);
			((TextView) findViewById(R.id.tv_clinic_card_modify_idcard_num)).setText(birthDay);
			((TextView) findViewById(R.id.tv_clinic_card_modify_sex)).setText(sex);
			relationshipView.setText(relationshipText);

			// Submit is enabled once the form is filled.
			setSubmitEnabled(true);
		}
	}

	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);
		// On failure the screen stays open and submit becomes clickable again so the user can
		// retry.
		if (requestSucceeded) {
			Toast.makeText(MyApplication.getAppContext(), "就诊人修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setSubmitEnabled(true);
		}
	}

	private void submit() {
		// Only id, name and relationship are sent; sex and birthday are shown but not submitted.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", visitorId);
		params.put("name", name);
		params.put("relationship", relationship);
		sendLegacyRequestWithLoadingDialog("/api/visitor/saveVisitorInfo", params, this);
	}

	private void loadVisitor(String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		sendLegacyRequestWithLoadingDialog("/api/visitor/getVisitorInfo", params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				// A failed response leaves the form empty, the picker unset and submit untouched.
				dismissLoading();
				HttpRequestResponse resp = new BaseRequest().parseResponse(response);
				if (resp.result) {
					JsonObject jsonData = resp.data.getAsJsonObject();
					JsonObject detail = jsonData.getAsJsonObject("detail");
					ClinicCard card = (ClinicCard) new BaseRequest().parseElement(detail,
							new TypeToken<ClinicCard>() {
							}.getType());
					// fillForm ignores a null card.
					fillForm(card);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// the picker only exists once the visitor has been loaded
		if (loadingHelper != null) {
			loadingHelper.dismissAll();
		}
		super.onPause();
	}

	private void setSubmitEnabled(boolean isEnabled) {
		submitButton.setClickable(isEnabled);
		submitButton.setEnabled(isEnabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_clinic_card_modify_submit:
				// Disabling first stops repeat taps from sending duplicate saves while the request
				// is pending.
				setSubmitEnabled(false);
				submit();
				break;
			case R.id.layout_clinic_card_modify_relationship:
				// the picker only exists once the visitor has been loaded
				if (loadingHelper != null) {
					loadingHelper.showItemsDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the 0-based list index and codes start at 1
							relationship = String.valueOf(which + 1);
							relationshipText = AppUtils.getRelationName(relationship);
							relationshipView.setText(relationshipText);
							dialog.dismiss();
						}
					}, Arrays.copyOfRange(AppUtils.relationNames, 1, AppUtils.relationNames.length));
				}
				break;
		}
	}

}
