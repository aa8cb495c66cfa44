/*
 * Collects a patient's name, gender, birthday and relationship on a form and posts them to the
 * visitor-save endpoint, then hands the name back to the launching screen. Taps on the gender and
 * relationship rows open list dialogs, and a tap on the birthday row opens a date picker. Their
 * callbacks store the chosen codes and the date text in fields. submitForm reads those fields,
 * checks them, builds the post map and sends the request. onParseHttpResponse then sets the result
 * and closes the screen.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.helper.DateTimePickerHelper;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.util.AppUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ClinicCardAddActivity extends BaseActivity implements View.OnClickListener,
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private EditText nameInput;
	/**
	 * Month is kept zero-based, as Calendar and DatePicker supply it; updateBirthdayText adds one
	 * when formatting.
	 */
	private int selectedYear, selectedMonth, selectedDay;
	private TextView genderView;
	private TextView relationshipView;
	private TextView birthdayView;
	private LinearLayout genderLayout, birthdayLayout;
	/**
	 * Stays null until a gender is picked, and submitForm refuses to send while it is empty.
	 */
	private String genderCode;
	// Relationship code sent to the server; "1" is used for the first card added
	private String relationshipCode = "5";
	private DateTimePickerHelper datePickerDialog;
	/**
	 * Reused for every date change and cleared before each format.
	 */
	private StringBuffer dateBuilder = new StringBuffer();
	/**
	 * Set in submitForm and read again once the response arrives, so the name returned is the one
	 * that was sent.
	 */
	private String patientName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		choiceDialog = new DialogHelper();
		setContentView(R.layout.activity_clinic_card_add);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		setTitleText("\u6dfb\u52a0\u5c31\u8bca\u4eba\u4fe1\u606f");
		findViewById(R.id.btn_clinic_card_add_submit).setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.et_clinic_card_add_name);
		birthdayLayout = (LinearLayout) findViewById(R.id.layout_clinic_card_add_birthday);
		genderLayout = (LinearLayout) findViewById(R.id.layout_clinic_card_add_gender);
		genderView = (TextView) findViewById(R.id.tv_clinic_card_add_gender);
		birthdayLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		relationshipView = (TextView) findViewById(R.id.tv_clinic_card_add_relationship);
		birthdayView = (TextView) findViewById(R.id.tv_clinic_card_add_birthday);
		relationshipView.setText(AppUtils.getRelationName(relationshipCode));
		findViewById(R.id.layout_clinic_card_add_relationship).setOnClickListener(this);
		datePickerDialog = new DateTimePickerHelper(this);

		// The label was already set from the default code above, so it must be refreshed after
		// switching to the first-card code.
		if (getIntent().getBooleanExtra("isfirstadd", false)) {
			relationshipCode = "1";
			relationshipView.setText(AppUtils.getRelationName(relationshipCode));
		}
	}

	@Override
	protected void onPause() {
		choiceDialog.dismissAllDialogs();
		super.onPause();
	}


	@Override
	public void onParseHttpResponse(String responseResult) {
		super.onParseHttpResponse(responseResult);
		// On failure nothing happens here, and the form stays open for another attempt.
		if (requestSucceeded) {
			Toast.makeText(MyApplication.getInstance(),
					"\u5c31\u8bca\u4eba\u6dfb\u52a0\u6210\u529f", Toast.LENGTH_SHORT).show();
			Intent data = new Intent();
			data.putExtra("name", patientName);
			// -1 is Activity.RESULT_OK, and the caller receives the submitted name under the
			// "name" extra.
			this.setResult(-1, data);
			finish();
		}

	}

	private DialogHelper choiceDialog;

	private void submitForm() {
		// Trimmed before the length check, so surrounding spaces neither count toward the length
		// nor get sent.
		patientName = nameInput.getEditableText().toString().trim();
		if (!AppUtils.isValidNameLength(patientName)) {
			Toast.makeText(MyApplication.getInstance(),
					"\u8bf7\u586b\u5199\u6b63\u786e\u7684\u59d3\u540d", Toast.LENGTH_SHORT).show();
		} else {
			// Checks run in order (name, then birthday, then gender), and the first failure shows
			// a toast and sends nothing.
			if (TextUtils.isEmpty(birthdayView.getText().toString())) {
				Toast.makeText(MyApplication.getInstance(),
						"\u8bf7\u9009\u62e9\u51fa\u751f\u65e5\u671f", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> postMap = new HashMap<String, Object>();
				postMap.put("name", patientName);
				if (TextUtils.isEmpty(genderCode)) {
					Toast.makeText(MyApplication.getInstance(), "\u8bf7\u9009\u62e9\u6027\u522b", Toast.LENGTH_SHORT).show();
				} else {
					postMap.put("sex", genderCode);
					postMap.put("relationship", relationshipCode);
					postMap.put("birthDay", birthdayView.getText().toString());
					sendLegacyRequestWithLoadingDialog("/api/visitor/saveVisitorInfo", postMap, this);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_clinic_card_add_birthday:
			// Opening the picker writes today's date to the birthday text at once, so one tap on
			// the row is enough to pass the birthday check.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
			updateBirthdayText();
			datePickerDialog.showDateTimePicker(year, month, day, 0, 0, this, this);
			datePickerDialog.hideDateTimePicker();
			break;
		case R.id.layout_clinic_card_add_gender:
			choiceDialog.showListDialog(this, new String[]{AppUtils.getGenderName("1"), AppUtils.getGenderName("2")}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// List position maps to gender code: position 0 gives "1" and position 1 gives
					// "2", the two codes used to build the options.
					genderCode = String.valueOf(which + 1);
					genderView.setText(AppUtils.getGenderName(genderCode));
					dialog.dismiss();
				}
			});
			break;
		case R.id.layout_clinic_card_add_relationship:
			// Entry 0 of relationNames is left out of the list, so position which shows
			// relationNames[which + 1] and stores code which + 1. For example, tapping the third
			// item (which = 2) gives code "3", which is relationNames[3].
			choiceDialog.showListDialog(this, Arrays.copyOfRange(AppUtils.relationNames, 1, AppUtils.relationNames.length), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					relationshipCode = String.valueOf(which + 1);
					relationshipView.setText(AppUtils.getRelationName(relationshipCode));
					dialog.dismiss();
				}
			});
			break;
		case R.id.btn_clinic_card_add_submit:
			submitForm();
			break;
		default:
			break;
		}

	}
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Every change in the picker is written straight to the birthday text, so the form never
		// waits for a confirm step.
		selectedYear = year;
		selectedMonth = monthOfYear;
		selectedDay = dayOfMonth;
		updateBirthdayText();
	}
	// Formats the selected date as yyyy-MM-dd
	private void updateBirthdayText()
	{
		dateBuilder.setLength(0);
		// For example, selectedMonth 0 and selectedDay 5 pass 1 and 5 to twoDigits.
		dateBuilder.append(selectedYear).append("-").append(AppUtils.twoDigits(selectedMonth + 1))
				.append("-").append(AppUtils.twoDigits(selectedDay));
		birthdayView.setText(dateBuilder.toString());

	}
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

	}


}
