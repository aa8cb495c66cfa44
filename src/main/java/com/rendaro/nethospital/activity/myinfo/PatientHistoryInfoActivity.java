/*
 * Edits one of three patient history records, chosen by the "type" extra: past diseases, family
 * history or allergies. initViews sets the titles and takes the matching record from the intent,
 * or starts an empty one. The grid options arrive later from HelpWordsLoader, and only then are
 * the record's selections and free text filled in. Speech recognition appends dictated words to
 * the text box. Confirming copies the grid selections and the text back into the record and
 * returns it under the same extra key it came in with.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.CommonVisitors;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.PatientAllergies;
import com.rendaro.nethospital.data.PatientFamilyHistory;
import com.rendaro.nethospital.data.PatientHistoryDisease;
import com.rendaro.nethospital.data.UserCenter;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.view.MyExpandedGridView;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientHistoryInfoActivity extends BaseActivity implements View.OnClickListener, HelpWordsLoader.HelpWordsCallback, RecognizerDialogListener {

	private static final String TAG = PatientHistoryInfoActivity.class.getSimpleName();

	/**
	 * 0是既往疾病史，1是家族病史，2是过敏史
	 */
	private int type;

	private MyExpandedGridView primaryGrid;

	/**
	 * Shown only for allergies, where it holds food or contact allergies; the other two types hide
	 * it.
	 */
	private MyExpandedGridView secondaryGrid;

	private EditText contentEdit;

	/**
	 * Only the record matching type is created; the other two stay null.
	 */
	private PatientHistoryDisease historyDisease;

	private PatientFamilyHistory familyHistory;

	private PatientAllergies allergies;

	@Override
	protected void initViews() {
		setBackButtonVisible(true);

		Button btnOK = (Button) findViewById(R.id.btn_title_bar_right);
		btnOK.setOnClickListener(this);
		btnOK.setText("确定");
		btnOK.setVisibility(View.VISIBLE);

		TextView titleView1 = (TextView) findViewById(R.id.tv_patient_modify_title1);
		primaryGrid = (MyExpandedGridView) findViewById(R.id.gv_patient_modify_historyinfo_grid1);
		TextView titleView2 = (TextView) findViewById(R.id.tv_patient_modify_title2);
		secondaryGrid = (MyExpandedGridView) findViewById(R.id.gv_patient_modify_historyinfo_grid2);

		contentEdit = (EditText) findViewById(R.id.et_patient_modify_content);

		Button voiceBtn = (Button) findViewById(R.id.btn_patient_modify_voice);
		voiceBtn.setOnClickListener(this);

		// Any other value falls to default: no title or record is set, and confirming still
		// returns RESULT_OK with an empty intent.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0: {
			setTitleText("既往疾病史");

			titleView1.setText("你的既往疾病史");
			contentEdit.setHint("补充你的既往疾病史");

			titleView2.setVisibility(View.GONE);
			secondaryGrid.setVisibility(View.GONE);

			Serializable s = getIntent().getSerializableExtra("patientHistoryDisease");
			// A missing extra, or one of another class, starts from an empty record instead of
			// failing.
			if (s != null && s instanceof PatientHistoryDisease) {
				historyDisease = (PatientHistoryDisease) s;
			} else {
				historyDisease = new PatientHistoryDisease();
			}

			break;
		}

		case 1: {
			setTitleText("家族病史");

			titleView1.setText("你的家族病史");
			contentEdit.setHint("补充你的家族病史");

			titleView2.setVisibility(View.GONE);
			secondaryGrid.setVisibility(View.GONE);

			Serializable s = getIntent().getSerializableExtra("patientFamilyHistory");
			if (s != null && s instanceof PatientFamilyHistory) {
				familyHistory = (PatientFamilyHistory) s;
			} else {
				familyHistory = new PatientFamilyHistory();
			}

			break;
		}

		case 2: {
			setTitleText("过敏史");

			titleView1.setText("过敏史");
			titleView2.setText("食物或接触物过敏");
			contentEdit.setHint("补充你的过敏史");

			Serializable s = getIntent().getSerializableExtra("patientAllergies");
			if (s != null && s instanceof PatientAllergies) {
				allergies = (PatientAllergies) s;
			} else {
				allergies = new PatientAllergies();
			}

			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_patient_historyinfo);

		super.onCreate(savedInstanceState);

		// This activity is the callback, so the loaded options arrive in whenHelpWordsGeted.
		HelpWordsLoader.startLoad(this);
	}

	@Override
	public void whenHelpWordsGeted(DailPurchasingService data) {
		// Each level may be null; a missing level leaves the grids empty and the text box
		// untouched.
		if (data != null) {
			UserCenter uc = data.getUserCenter();
			if (uc != null) {
				CommonVisitors cv = uc.getCommonVisitors();
				if (cv != null) {
					List<String> histories = null;
					List<String> drugAllergies = null;
					List<String> foodAndContactAllergies = null;

					switch (type) {
					case 0:
						histories = cv.getHistoryDisease();
						// setData runs before setSelectedItemContents so the stored selections are
						// applied to options that are already loaded; the saved free text then
						// replaces whatever the box holds.
						primaryGrid.setData(this, histories);
						primaryGrid.setSelectedItemContents(historyDisease.getHistoryDisease());
						contentEdit.setText(historyDisease.getContent());

						break;

					case 1:
						histories = cv.getPatientFamilyHistory();
						primaryGrid.setData(this, histories);
						primaryGrid.setSelectedItemContents(familyHistory.getFamilyHistory());
						contentEdit.setText(familyHistory.getContent());

						break;

					case 2:
						drugAllergies = cv.getPatientDrugAllergies();
						foodAndContactAllergies = cv.getPatientFoodAndContactAllergies();

						primaryGrid.setData(this, drugAllergies);
						// Only the allergy type fills both grids, matching the second grid being
						// hidden for the other types.
						secondaryGrid.setData(this, foodAndContactAllergies);

						primaryGrid.setSelectedItemContents(allergies.getDrugAllergies());
						secondaryGrid.setSelectedItemContents(allergies.getFoodAndContactAllergies());

						contentEdit.setText(allergies.getContent());

						break;

					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_patient_modify_voice: // 说话
			// A new helper on each tap; this activity is both the context and the
			// RecognizerDialogListener, so results land in onResult.
			new SpeechRecognizerHelper(this, this).requestPermissionAndStart();

			break;

		case R.id.btn_title_bar_right: // 确定
			AppUtils.hideKeyboard(this);
			Intent data = new Intent();

			switch (type) {
			case 0:
				// The cast needs the grid to return an ArrayList at runtime; any other List type
				// would throw ClassCastException.
				ArrayList<String> history = (ArrayList<String>) primaryGrid.getSelectedItemContents();
				historyDisease.setHistoryDisease(history);
				historyDisease.setContent(contentEdit.getText().toString());
				// Same key as the incoming extra, so the caller reads the record back the way it
				// sent it.
				data.putExtra("patientHistoryDisease", historyDisease);

				break;

			case 1:
				ArrayList<String> familyHistorys = (ArrayList<String>) primaryGrid.getSelectedItemContents();
				familyHistory.setFamilyHistory(familyHistorys);
				familyHistory.setContent(contentEdit.getText().toString());
				data.putExtra("patientFamilyHistory", familyHistory);

				break;

			case 2:
				ArrayList<String> drugAllergies = (ArrayList<String>) primaryGrid.getSelectedItemContents();
				ArrayList<String> foodAndContactAllergies = (ArrayList<String>) secondaryGrid.getSelectedItemContents();

				allergies.setDrugAllergies(drugAllergies);
				allergies.setFoodAndContactAllergies(foodAndContactAllergies);
				allergies.setContent(contentEdit.getText().toString());
				data.putExtra("patientAllergies", allergies);

				break;

			default:
				break;
			}

			// Reached for every type, including an unknown one.
			setResult(Activity.RESULT_OK, data);
			finish();

			break;
		}
	}

	@Override
	public void onResult(RecognizerResult recognizerResult, boolean isLast) {
		// Each result chunk is appended as it arrives; isLast is not checked, so a multi-part
		// dictation is joined end to end.
		String result = SpeechJsonParser.parseWords(recognizerResult.getResultString());
		contentEdit.append(result);
	}

	@Override
	public void onError(SpeechError speechError) {
		// Codes other than these two are ignored without logging.
		switch (speechError.getErrorCode()) {
		case 10118: // 未说话
			LogUtil.logInfoWithTag(TAG, "user don't speak anything");
			break;

		case 10204: // 网络连接失败
			LogUtil.logInfoWithTag(TAG, "can't connect to internet");
			break;
		}
	}

}
