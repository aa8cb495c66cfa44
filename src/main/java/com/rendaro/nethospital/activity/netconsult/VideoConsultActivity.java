/*
 * Collects a video consultation request for one doctor and submits it. The doctor id, the optional
 * order id and the doctor's available dates (wTime) come from the launching intent. The user picks
 * a patient card through ClinicCardPicker, then a date and a time range from two list dialogs
 * built from wTime, types or dictates a question, and may attach photos. Submitting runs
 * validateInput, then PhotoProcessTask over the photo list, and onPhotosProcessed sends everything
 * in one request; a successful response closes the screen. updateTimeText combines selectedDate
 * and selectedClock into selectedTime, the string that validation and the request use.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.UploadWithPhotoBaseActivity;
import com.rendaro.nethospital.adapter.PhotoClickListener;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.DoctorDetail.WTime;
import com.rendaro.nethospital.data.DoctorDetail.WtimeTime;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ExpandedGridView;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * INFO: 视频问诊客户端申请
 */
public class VideoConsultActivity extends UploadWithPhotoBaseActivity
		implements View.OnClickListener, TimePicker.OnTimeChangedListener,
		PhotoClickListener, ClinicCardPicker.ClinicCardSelectListener, RecognizerDialogListener {

	private RelativeLayout doctorSelectLayout, timeSelectLayout,
			emptyPhotoView;
	private TextView doctorNameText, selectedTimeText, submitText;
	private EditText questionEdit;
	private Button voiceButton;
	private ClinicCardPicker doctorPicker;// 就诊人选择对话框
	private ExpandedGridView photoGrid; // 已选病例图片展示网格控件
	private Dialog dateDialog;
	private Dialog timeDialog;
	private int pickedHour, pickedMinute;
	private String doctorId, selectedCardId, orderId;
	private String sectionId;
	private DialogHelper callManager;
	/**
	 * Date and time-range parts of the chosen slot; empty means not chosen, and both are reset
	 * together whenever a choice is cancelled or unavailable.
	 */
	String selectedDate = "", selectedClock = "";
	private List<WTime> wTimeList;
	/**
	 * Holds "date time-range" as sent in seeDoctorTime; updateTimeText rebuilds it from scratch.
	 */
	private StringBuffer selectedTime = new StringBuffer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_videoconsult);
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * initTimePicker dereferences photoGrid, which only initViews assigns, so initViews must have
	 * run before this. The wTime extra is cast unchecked to a list of WTime.
	 */
	protected void initData() {
		setTitleText("视频问诊");
		doctorPicker = new ClinicCardPicker(VideoConsultActivity.this, false);
		callManager = new DialogHelper();
		if (getIntent() != null) {
			doctorId = getIntent().getStringExtra("doctorId");
			orderId = getIntent().getStringExtra("orderId");
			sectionId = getIntent().getStringExtra("sectionId");
			wTimeList = (List<WTime>) getIntent()
					.getSerializableExtra("wTime");
		}
		initTimePicker();
	}

	private void initTimePicker() {
		// 初始化时间选择
		Calendar calendar = Calendar.getInstance();
		pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
		pickedMinute = calendar.get(Calendar.MINUTE);

		// The grid adapter shares the inherited photos list, so later edits to it show after
		// notifyDataSetChanged; onPhotoListUpdated then sets the initial choice between empty view
		// and grid.
		photoAdapter = new PhotoGridAdapter(this, photos,
				R.drawable.icon_add_photo, this);
		photoGrid.setAdapter(photoAdapter);
		onPhotoListUpdated();
	}

	@Override
	protected void initViews() {
		setTitleText(getResources().getString(R.string.str_video_consult));
		showLoading();

		doctorSelectLayout = (RelativeLayout) findViewById(R.id.patient_select_layout);
		timeSelectLayout = (RelativeLayout) findViewById(R.id.time_select_layout);
		submitText = (TextView) findViewById(R.id.submit_view);
		doctorNameText = (TextView) findViewById(R.id.doctor_text);
		selectedTimeText = (TextView) findViewById(R.id.time_text);
		voiceButton = (Button) findViewById(R.id.voice_btn);

		voiceButton.setOnClickListener(this);
		timeSelectLayout.setOnClickListener(this);
		submitText.setOnClickListener(this);
		doctorSelectLayout.setOnClickListener(this);
		emptyPhotoView = (RelativeLayout) findViewById(R.id.add_view);
		photoGrid = (ExpandedGridView) findViewById(R.id.grid_view);

		emptyPhotoView.setOnClickListener(this);
		questionEdit = (EditText) findViewById(R.id.question_edit);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (callManager != null) {
			callManager.dismissAllDialogs();
		}
		if (timeDialog != null) {
			// The time dialog is dismissed so it does not stay attached to a paused activity.
			// dateDialog is dismissed at destroy.
			timeDialog.dismiss();
		}
	}

	/**
	 * The date dialog is dismissed before super.onDestroy so it is not left showing once the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (dateDialog != null) {
			dateDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onPhotoListUpdated() {
		// photos always ends with the add-photo placeholder, so size 1 means no real photos.
		if (photos.size() > 1) {
			emptyPhotoView.setVisibility(View.GONE);
			photoGrid.setVisibility(View.VISIBLE);
		} else {
			emptyPhotoView.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_select_layout:
			doctorPicker.loadAndShowClinicCards(VideoConsultActivity.this);
			break;
		case R.id.time_select_layout:
			showDatePicker(VideoConsultActivity.this, wTimeList);
			break;
		case R.id.voice_btn:
			SpeechRecognizerHelper recognizer = new SpeechRecognizerHelper(this, this);
			recognizer.requestPermissionAndStart();
			break;
		case R.id.add_view:
			showPhotoPicker();
			break;
		case R.id.submit_view:
			// Photos are optional: validation covers only the card, time and question, and
			// PhotoProcessTask runs even with only the placeholder in the list.
			if (validateInput()) {
				new PhotoProcessTask().execute(photos);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入项.
	 * 
	 * @return true表示基本信息校验成功,false 表示校验失败.
	 */
	private Boolean validateInput() {
		// Checks run in the order card, time, question, and only the first failure is toasted.
		if (TextUtils.isEmpty(selectedCardId)) {
			ToastUtil.showToast("请选择就诊人", Toast.LENGTH_SHORT);
			return false;
		} else if (TextUtils.isEmpty(selectedTime.toString())) {
			ToastUtil.showToast("请选择就诊时间", Toast.LENGTH_SHORT);
			return false;
		} else if (TextUtils.isEmpty(questionEdit.getEditableText()
				.toString())) {
			ToastUtil.showToast("请输入咨询内容", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * "id" carries the selected patient card id, and seeDoctorTime the combined selectedTime
	 * string.
	 */
	@Override
	protected void onPhotosProcessed(List<String> fileFullPathList) {
		// 请求参数
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("doctorId", doctorId);
		requestParams.put("id", selectedCardId);
		requestParams.put("seeDoctorTime", selectedTime.toString());
		requestParams.put("askContent",
				questionEdit.getEditableText().toString());

		// 病例图片文件
		if (fileFullPathList != null && !fileFullPathList.isEmpty()) {
			// Existing files are keyed by list index, so a missing file leaves a gap in the
			// userfile numbering.
			for (int i = 0; i < fileFullPathList.size(); i++) {
				File photoFile = new File(fileFullPathList.get(i));
				if (photoFile.exists()) {
					requestParams.put("userfile" + i, photoFile);
				}
			}
		}

		// orderId is sent only when the intent supplied a non-empty one.
		if (!TextUtils.isEmpty(orderId)) {
			// 预约单ID
			requestParams.put("orderId", orderId);
		}

		// This activity is the listener, so the result is handled by onParseHttpResponse below.
		sendLegacyRequestWithLoadingDialog("/api/user_video_interrogation/addVideoInterrogationByDoc",
				requestParams, this);
	}

	/**
	 * 选择就诊人
	 */
	@Override
	public void onClinicCardSelected(ClinicCard clinicCard) {
		selectedCardId = clinicCard.getId();
		doctorNameText.setText(clinicCard.getName());
	}

	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);
		// Only a successful request toasts and finishes; otherwise the form stays filled for
		// another try.
		if (requestSucceeded) {
			ToastUtil.showToast("申请成功");
			finish();
		}
	}

	final void updateTimeText() {
		// Example: date "D" and clock "09:00-10:00" give "D 09:00-10:00"; with both empty the
		// buffer stays empty, which validateInput rejects as no time chosen.
		selectedTime.setLength(0);
		if (!TextUtils.isEmpty(selectedDate) || !TextUtils.isEmpty(selectedClock)) {
			selectedTime.append(selectedDate).append(" ").append(selectedClock);
		}
		selectedTimeText.setText(selectedTime.toString());
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		pickedHour = hourOfDay;
		pickedMinute = minute;
		// An empty clock here means no range has been picked, so the date is cleared too before
		// the text is rebuilt.
		if (TextUtils.isEmpty(selectedClock)) {
			// 用户取消选择区间,则重置已选择的区间和日期
			selectedDate = "";
			selectedClock = "";
		}
		updateTimeText();
	}

	private void showDatePicker(Context context, final List<WTime> wTimeList) {
		// With no dates the toast is shown and any earlier choice is cleared, so validation will
		// ask for a time again.
		if (wTimeList == null || wTimeList.isEmpty()) {
			ToastUtil.showToast("该医生没有设置看诊日期。");
			selectedDate = "";
			selectedClock = "";
			updateTimeText();
			return;
		}
		List<String> wDateList = new ArrayList<String>();
		Map<String, List<WtimeTime>> wTimesMap = new HashMap<String, List<WtimeTime>>();
		// Each date is both listed and mapped to its time slots; a date that appears twice is
		// listed twice but maps to the later entry's slots.
		for (WTime wTime : wTimeList) {
			wDateList.add(wTime.getDate());
			wTimesMap.put(wTime.getDate(), wTime.getList());
		}
		// One extra slot is reserved for the cancel entry: two dates give the array [d1, d2, 取消].
		final String[] wDates = new String[wDateList.size() + 1];
		wDateList.toArray(wDates);
		wDates[wDates.length - 1] = "取消";

		// DateItemClickListener gets the label array, context and date-to-slots map; the dialog is
		// kept in dateDialog so onDestroy can dismiss it.
		dateDialog = new AlertDialog.Builder(context).setItems(wDates,
				new DateItemClickListener(this, wDates, context, wTimesMap)).create();
		dateDialog.setTitle("选择就诊日期");
		dateDialog.show();
	}

	final void showTimePicker(Context context,
			List<WtimeTime> wTimeTimesList) {
		// A date with no time ranges clears both parts of the choice, as in the empty-date case.
		if (wTimeTimesList == null || wTimeTimesList.isEmpty()) {
			ToastUtil.showToast("当前选择的日期下，该医生没有设置看诊时间。");
			selectedDate = "";
			selectedClock = "";
			updateTimeText();
			return;
		}
		// Each range is labelled start-end, and a cancel entry is again added last, so n ranges
		// give n + 1 items.
		List<String> wTimes = new ArrayList<String>();
		for (WtimeTime wTimeTime : wTimeTimesList) {
			wTimes.add(wTimeTime.getStart() + "-" + wTimeTime.getEnd());
		}
		final String[] times = new String[wTimeTimesList.size() + 1];
		wTimes.toArray(times);
		times[times.length - 1] = "取消";

		// Stored in timeDialog so onPause can dismiss it.
		timeDialog = new AlertDialog.Builder(context).setItems(times,
				new TimeItemClickListener(this, times)).create();
		timeDialog.setTitle("选择就诊时间");
		timeDialog.show();
	}

	/**
	 * 选择照片
	 */
	@Override
	public void onPhotoClick(int position) {
	}

	/**
	 * 添加照片
	 */
	@Override
	public void onAddPhotoClick() {
		showPhotoPicker();
	}

	/**
	 * 删除照片
	 */
	@Override
	public void onDeletePhotoClick(int position) {
		// position indexes the shared photos list that the adapter displays.
		photos.remove(position);
		photoAdapter.notifyDataSetChanged();
		// photos.size() - 1 is the count of real photos in front of the trailing placeholder; with
		// three left, keyCount becomes 5.
		MenuLabels.keyCount = 8
				- (photos.size() - 1);
		onPhotoListUpdated();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 113 only refreshes the grid and the empty-view state.
			case 113:
				photoAdapter.notifyDataSetChanged();
				onPhotoListUpdated();
				break;
			// Photos selected in PhotoSelectModel are inserted at size - 1, ahead of the
			// placeholder, so it stays last. Example: [p1, add] plus two picks gives [p1, s1, s2,
			// add], photoCount 3 and keyCount 5.
			case 1003:
				LogUtil.logDebug("" + PhotoSelectModel.getInstance().getSelectPhotoList()
						.size());
				// 将拍照添加的照片加入图片列表
				photos.addAll(photos.size() - 1,
						PhotoSelectModel.getInstance().getSelectPhotoList());
				photoAdapter.notifyDataSetChanged();
				onPhotoListUpdated();
				photoCount = photos.size() - 1;
				LogUtil.logDebug("photoCount=" + photoCount);
				MenuLabels.keyCount = 8
						- (photos.size() - 1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResult(RecognizerResult result, boolean isLast) {
		// Every recognizer result, partial or final, is appended to the question text.
		String text = SpeechJsonParser.parseWords(result.getResultString());
		StringBuffer textBuffer = new StringBuffer(questionEdit.getText())
				.append(text);
		questionEdit.setText(textBuffer.toString());
	}

	@Override
	public void onError(SpeechError error) {

	}
}
