/*
 * Collects a patient's answers about an illness (whether it is urgent, how long it has lasted,
 * whether a hospital was visited, and optionally whether a sick note is wanted) before a
 * consultation screen opens. Launch extras pick the flow: the integer "from" extra decides which
 * intro text, question set and follow-up activity are used. On create, the question texts are
 * fetched from the server and a hint text is loaded, while each tap on an option button highlights
 * it and records a string code. The title-bar button checks the answers and forwards them to the
 * chosen activity, and a RESULT_OK from that activity closes this screen too.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.team.TeamInterrogationAddActivity;
import com.rendaro.nethospital.activity.team.TeamVideoInterrogationAddActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.QuestionCounsel;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class DiseaseInformationActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initData comes after it, because initData
		// writes to tvMessage, which only initViews assigns.
		setContentView(R.layout.activity_disease_information);
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {

		// A missing "from" extra gives 0, which matches no case in openInterrogationByType, so the
		// next button then validates but opens nothing.
		sourceType = getIntent().getIntExtra("from", 0);
		// teamId is read only for the two team flows, because only openTeamInterrogationAdd and
		// openTeamVideoInterrogationAdd pass it on.
		if (3014 == sourceType || 3015 == sourceType) {
			teamId = getIntent().getStringExtra("teamId");
		}

		if (3011 == sourceType) {
			tvMessage.setText("详细填写将使我们为您提供的服务更精准");
		} else {
			tvMessage.setText("详细的病情信息有助于医生为您提供建议");
		}
		doctorId = getIntent().getStringExtra("doctorId");
		title = getIntent().getStringExtra("title");
		this.startType = getIntent().getIntExtra("startType", 0);
		setTitleText(title);
		// Both loads are asynchronous, so the screen is usable before the question texts and hint
		// arrive.
		loadQuestionList();
		loadHelpWords();
	}

	@Override
	protected void initViews() {
		// Binds every widget and routes all option buttons and the title-bar button to this
		// activity's onClick.
		setBackButtonVisible(true);

		// 问题
		tvQuestion1 = (TextView) findViewById(R.id.tv_question1);
		tvQuestion2 = (TextView) findViewById(R.id.tv_question2);
		tvQuestion3 = (TextView) findViewById(R.id.tv_question3);
		tvQuestion4 = (TextView) findViewById(R.id.tv_question4);

		tvMessage = (TextView) findViewById(R.id.tv_message);
		// 假条
		btnSickLeaveNo = (TextView) findViewById(R.id.btn_jiatiao_no);
		btnSickLeaveYes = (TextView) findViewById(R.id.btn_jiatiao_yes);
		llSickLeave = (LinearLayout) findViewById(R.id.ll_jiatiao);

		// 下一步
		nextButton = (Button) findViewById(R.id.btn_title_bar_right);

		// 隐藏或显示
		llInformation = (LinearLayout) findViewById(R.id.ll_information);
		tvHintMessage = (TextView) findViewById(R.id.tv_hint_mesage);

		// 病情是否紧急
		btnYes = (TextView) findViewById(R.id.btn_yes);
		btnNo = (TextView) findViewById(R.id.btn_no);

		// 病情持续多久
		btnOneWeek = (TextView) findViewById(R.id.btn_one_week);
		btnOneMonth = (TextView) findViewById(R.id.btn_one_month);
		btnHalfYear = (TextView) findViewById(R.id.btn_half_year);
		btnHalfYearMore = (TextView) findViewById(R.id.btn_half_year_more);

		// 是否到医院就诊过
		btnSeeDoctorYes = (TextView) findViewById(R.id.btn_seedoctor_yes);
		btnSeeDoctorNo = (TextView) findViewById(R.id.btn_seedoctor_no);

		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		btnOneWeek.setOnClickListener(this);
		btnOneMonth.setOnClickListener(this);
		btnHalfYear.setOnClickListener(this);
		btnHalfYearMore.setOnClickListener(this);
		btnSeeDoctorYes.setOnClickListener(this);
		btnSeeDoctorNo.setOnClickListener(this);
		btnSickLeaveNo.setOnClickListener(this);
		btnSickLeaveYes.setOnClickListener(this);

		nextButton.setText("下一步");
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each group of option buttons acts like a radio group: the tapped one gets the selected
		// background, its siblings get the unselected one, and a string code goes into the
		// matching field.
		switch (v.getId()) {

		case R.id.btn_yes:
			btnYes.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnNo.setBackgroundResource(R.drawable.button_xuanzeqian);
			// Choosing "urgent" hides the question block and the next button and shows the hint
			// instead, so an urgent case cannot move on from this screen until "not urgent" is
			// chosen.
			llInformation.setVisibility(View.GONE);
			tvHintMessage.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			urgent = "1";
			break;
		case R.id.btn_no:
			btnNo.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnYes.setBackgroundResource(R.drawable.button_xuanzeqian);
			llInformation.setVisibility(View.VISIBLE);
			tvHintMessage.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
			urgent = "0";

			break;
		case R.id.btn_one_week:
			btnOneWeek.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnOneMonth.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnHalfYear.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnHalfYearMore.setBackgroundResource(R.drawable.button_xuanzeqian);
			// duration codes run "1" to "4" in button order, from one week up to more than half a
			// year.
			duration = "1";
			break;
		case R.id.btn_one_month:
			btnOneWeek.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnOneMonth.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnHalfYear.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnHalfYearMore.setBackgroundResource(R.drawable.button_xuanzeqian);
			duration = "2";

			break;
		case R.id.btn_half_year:
			btnOneWeek.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnOneMonth.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnHalfYear.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnHalfYearMore.setBackgroundResource(R.drawable.button_xuanzeqian);
			duration = "3";
			break;
		case R.id.btn_half_year_more:
			btnOneWeek.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnOneMonth.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnHalfYear.setBackgroundResource(R.drawable.button_xuanzeqian);
			btnHalfYearMore
					.setBackgroundResource(R.drawable.button_xuanzhonghou);
			duration = "4";
			break;
		case R.id.btn_seedoctor_yes:
			btnSeeDoctorYes.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnSeeDoctorNo
					.setBackgroundResource(R.drawable.button_xuanzeqian);
			cured = "1";
			break;
		case R.id.btn_seedoctor_no:
			btnSeeDoctorNo.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnSeeDoctorYes
					.setBackgroundResource(R.drawable.button_xuanzeqian);
			cured = "0";
			break;
		case R.id.btn_jiatiao_yes:
			btnSickLeaveYes
					.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnSickLeaveNo.setBackgroundResource(R.drawable.button_xuanzeqian);
			sickLeave = "1";
			break;
		case R.id.btn_jiatiao_no:
			btnSickLeaveNo.setBackgroundResource(R.drawable.button_xuanzhonghou);
			btnSickLeaveYes.setBackgroundResource(R.drawable.button_xuanzeqian);
			sickLeave = "0";
			break;
		case R.id.btn_title_bar_right:
			// Checks run in screen order and stop at the first unanswered question, so only one
			// toast appears per tap.
			if (TextUtils.isEmpty(urgent)) {
				Toast.makeText(this, "请选择病情是否紧急", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(duration)) {
				Toast.makeText(this, "请选择病情持续多久", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(cured)) {
				Toast.makeText(this, "请选择是否到医院就诊过", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The sick-note answer is required only in flows 3010, 3012 and 3015, and only after
			// the question list loaded with isShowSickLeave "1"; if that request failed, counsel
			// stays null and the check is skipped.
			if ((3012 == sourceType
					|| 3010 == sourceType
					|| 3015 == sourceType)
					&& counsel != null
					&& "1".equals(counsel.getIsShowSickLeave())
					&& TextUtils.isEmpty(sickLeave)) {
				Toast.makeText(this, "请选择是否开假条", Toast.LENGTH_SHORT).show();
				break;
			}
			openInterrogationByType();
			break;
		}
	}

	/**
	 * 打开极速问诊
	 */
	private void openQuickInterrogation() {
		// startType is forwarded only to the quick flow; the other flows pass doctorId or teamId
		// instead.
		Intent quick = new Intent(DiseaseInformationActivity.this,
				QuickInterrogationActivity.class);
		quick.putExtra("startType", startType);
		putCommonExtras(quick);
		// Every launch uses request code 1, which onActivityResult treats as "consultation
		// submitted".
		startActivityForResult(quick, 1);
	}

	/**
	 * 打开图文问诊
	 */
	private void openInterrogationAdd() {
		Intent add = new Intent(DiseaseInformationActivity.this,
				InterrogationAddActivity.class);
		add.putExtra("doctorId", doctorId);
		putCommonExtras(add);
		startActivityForResult(add, 1);
	}

	/**
	 * 打开视频问诊
	 */
	private void openVideoInterrogationAdd() {
		Intent video = new Intent(DiseaseInformationActivity.this,
				VideoInterrogationAddActivity.class);
		video.putExtra("doctorId", doctorId);
		putCommonExtras(video);
		startActivityForResult(video, 1);
	}

	/**
	 * 打开专家团问诊
	 */
	private void openTeamInterrogationAdd() {
		Intent team = new Intent(DiseaseInformationActivity.this,
				TeamInterrogationAddActivity.class);
		team.putExtra("teamId", teamId);
		putCommonExtras(team);
		startActivityForResult(team, 1);
	}

	/**
	 * 打开专家团视频问诊
	 */
	private void openTeamVideoInterrogationAdd() {
		Intent videoTeam = new Intent(DiseaseInformationActivity.this,
				TeamVideoInterrogationAddActivity.class);
		videoTeam.putExtra("teamId", teamId);
		putCommonExtras(videoTeam);
		startActivityForResult(videoTeam, 1);
	}

	/**
	 * Maps the source type to a follow-up screen: 3009 is text, 3010 is video, 3011 and 3012 are
	 * both quick, 3014 is team and 3015 is team video; any other value does nothing.
	 */
	private void openInterrogationByType() {
		switch (sourceType) {
		// 图文问诊
		case 3009:
			openInterrogationAdd();
			break;

		// 视频问诊
		case 3010:
			openVideoInterrogationAdd();
			break;

		// 极速问诊
		case 3011:
		case 3012:
			openQuickInterrogation();
			break;

		// 专家团
		case 3014:
			openTeamInterrogationAdd();
			break;

		case 3015:
			openTeamVideoInterrogationAdd();
			break;

		}
	}

	/**
	 * 设置共同的参数
	 */
	private void putCommonExtras(Intent interrogation) {
		// urgent is not forwarded, because it can only be "0" by the time this runs; sickLeave may
		// still be null when the question was not required.
		interrogation.putExtra("illnessConditionType", duration);
		interrogation.putExtra("isCured", cured);
		interrogation.putExtra("title", title);
		interrogation.putExtra("isSickLeave", sickLeave);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from any consultation screen also closes this one, so Back does not
		// return to an already submitted form.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}

	}

	private void loadQuestionList() {

		Map<String, Object> param = new HashMap<String, Object>();
		// Only 3015, 3010 and 3012 get a question-set type ("3", "2", "1"); other sources send an
		// empty type.
		String type = "";
		if (3015 == sourceType) {
			type = "3";
		}
		if (3010 == sourceType) {
			type = "2";
		}
		if (3012 == sourceType) {
			type = "1";
		}
		param.put("type", type);
		sendLegacyRequestWithLoadingDialog("/api/common/getQuestionListBeforeCounsel", param,
				new HttpParseListener() {
					@Override
					public void onParseHttpResponse(String returnVal) {
						// The loading dialog is dismissed before parsing, so it closes even when
						// the result is false or no counsel is parsed.
						dismissLoading();
						HttpRequestResponse hrs = new BaseRequest()
								.parseResponse(returnVal);
						// On a failed result nothing is shown and counsel stays null, which turns
						// off the sick-note check in onClick.
						if (hrs.result) {
							counsel = (QuestionCounsel) new BaseRequest()
									.parseElement(hrs.data,
											QuestionCounsel.class);

							if (counsel != null) {
								showQuestionCounsel();
							}
						}
					}
				});

	}

	private void showQuestionCounsel() {

		// Each server text replaces the layout's default only when it is non-empty, so a blank
		// field keeps the built-in question.
		if (!TextUtils.isEmpty(counsel.getBingQingZhuangKuangText())) {
			tvQuestion1.setText(counsel.getBingQingZhuangKuangText());
		}
		if (!TextUtils.isEmpty(counsel.getBingQingShiJianText())) {
			tvQuestion2.setText(counsel.getBingQingShiJianText());
		}

		if (!TextUtils.isEmpty(counsel.getJiuZhenText())) {
			tvQuestion3.setText(counsel.getJiuZhenText());
		}
		if (!TextUtils.isEmpty(counsel.getSickLeaveText())) {
			tvQuestion4.setText(counsel.getSickLeaveText());
		}
		// Sick-note row visibility is changed only for the three sick-note flows; other flows keep
		// whatever the layout declares.
		if (3012 == sourceType
				|| 3010 == sourceType
				|| 3015 == sourceType) {
			if ("1".equals(counsel.getIsShowSickLeave())) {
				llSickLeave.setVisibility(View.VISIBLE);
			} else {
				llSickLeave.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 加载提示语
	 */
	private void loadHelpWords() {

		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

			@Override
			public void whenHelpWordsGeted(DailPurchasingService helpWords) {
				// The callback can arrive after the user has left, so a finishing activity or a
				// null result is ignored.
				if (DiseaseInformationActivity.this.isFinishing()
						|| helpWords == null) {
					return;
				}
				String hintMessage = helpWords.getConsultIllnessUrgentText();

				// An empty text keeps the layout's default urgent-case hint.
				if (!TextUtils.isEmpty(hintMessage)) {
					tvHintMessage.setText(hintMessage);
				}
			}
		});

	}

	private TextView btnYes, btnNo, btnOneWeek, btnOneMonth, btnHalfYear,
			btnHalfYearMore, btnSeeDoctorYes, btnSeeDoctorNo, tvHintMessage;
	/**
	 * "1" means the patient has seen a doctor and "0" means not; null until a button is tapped.
	 */
	private String cured;
	/**
	 * Taken from the "title" extra; it sets the title bar and is passed on to the next screen.
	 */
	private String title;
	/**
	 * 持续时间
	 */
	private String duration;

	/**
	 * Intro text, chosen in initData: the 3011 flow gets a different message from all other flows.
	 */
	private TextView tvMessage;
	/**
	 * 是否紧急
	 */
	private String urgent;
	private Button nextButton;
	private LinearLayout llInformation;
	/**
	 * Null until the question list loads; it supplies the question texts and the isShowSickLeave
	 * flag.
	 */
	private QuestionCounsel counsel;
	/**
	 * Sick-note question row, shown only when the server's flag is "1" in a sick-note flow.
	 */
	private LinearLayout llSickLeave;
	/**
	 * 假条
	 */
	private String sickLeave;
	private TextView btnSickLeaveYes, btnSickLeaveNo;
	/**
	 * 从哪里去的值
	 */
	private int sourceType;
	/**
	 * 问题
	 */
	private TextView tvQuestion1, tvQuestion2, tvQuestion3, tvQuestion4;
	/**
	 * Passed only to the single-doctor text and video flows.
	 */
	private String doctorId;
	/**
	 * 专家团id
	 */
	private String teamId;
	/**
	 * 开始类型
	 */
	private int startType;
}
