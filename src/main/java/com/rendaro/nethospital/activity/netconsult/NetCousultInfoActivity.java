/*
 * Shows one picture-and-text consultation and lets the user reply to it. onUploadCleared reads the
 * consultation id and image URL from the launching intent, attaches a ConsultInfoAdapter to the
 * reply list and calls requestConsultInfo. The response lands in onParseHttpResponse, which
 * decodes the detail and the reply list, puts the original question first and hands everything to
 * bindConsultDetail. Text typed or dictated into inputEditText and photos chosen through the
 * inherited picker all go out through sendAnswer. Its success path clears the input and reloads
 * the whole consultation, and fitListViewHeight gives the list an explicit height after each data
 * change.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.UploadWithPhotoBaseActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.adapter.ConsultInfoAdapter;
import com.rendaro.nethospital.data.NetConsultDetail;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateFormatUtil;
import com.rendaro.nethospital.util.MathUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: NetCousultInfoActivity
 */
public class NetCousultInfoActivity extends UploadWithPhotoBaseActivity
		implements View.OnClickListener, TextView.OnEditorActionListener,
		RecognizerDialogListener, HttpParseListener {

	ScrollView scrollView;
	private LinearLayout doctorSelectLayout, doctorInfoLayout,
			actionLayout;
	private TextView nameText, symptomText, addTimeText, uploadStatusText,
			conditionsText, closedStatusText;
	private LinearLayout photoLayout;
	private NetConsultDetail consultDetail;
	private List<Reversion> reversions;
	private ConsultInfoAdapter reversionAdapter;
	private List<NetConsultDetail> consultList = new ArrayList<NetConsultDetail>();
	Boolean isLoading = false;

	/**
	 * 图文问诊ID
	 */
	private String interrogationId;
	EditText inputEditText;
	private ListView reversionList;
	/**
	 * 发送按钮
	 */
	private TextView sendButton;
	private ImageView voiceButton;
	private ImageView photoButton;

	/**
	 * The layout is set first so that findViewById in initViews can find its ids; onUploadCleared
	 * is then called directly to start the first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_netconsult_info);
		super.onCreate(savedInstanceState);
		onUploadCleared();
	}

	/**
	 * Needs reversionList, so initViews must already have run; each call builds a new adapter and
	 * sends a new detail request.
	 */
	@Override
	protected void onUploadCleared() {
		super.onUploadCleared();
		setBackButtonVisible(true);
		showLoading();
		setTitleText("图文咨询详情");
		interrogationId = getIntent().getStringExtra("interrogationId");
		String imageUrl = getIntent().getStringExtra("image");
		reversionAdapter = new ConsultInfoAdapter(this, imageUrl);
		reversionList.setAdapter(reversionAdapter);
		fitListViewHeight(reversionList);
		requestConsultInfo();
	}

	@Override
	protected void initViews() {
		nameText = (TextView) findViewById(R.id.name_text);
		symptomText = (TextView) findViewById(R.id.symptom_text);
		addTimeText = (TextView) findViewById(R.id.addtime_text);
		uploadStatusText = (TextView) findViewById(R.id.status_text);
		conditionsText = (TextView) findViewById(R.id.conditions_text);
		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);

		inputEditText = (EditText) findViewById(R.id.answer_edit);
		reversionList = (ListView) findViewById(R.id.reversion_list);
		photoButton = (ImageView) findViewById(R.id.send_photo_btn);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		doctorSelectLayout = (LinearLayout) findViewById(R.id.doctor_select_layout);
		doctorInfoLayout = (LinearLayout) findViewById(R.id.doctor_info_layout);
		actionLayout = (LinearLayout) findViewById(R.id.action_layout);
		closedStatusText = (TextView) findViewById(R.id.closed_status_text);
		sendButton = (TextView) findViewById(R.id.send_text_btn);
		voiceButton = (ImageView) findViewById(R.id.send_voice_btn);
		voiceButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		inputEditText.setOnEditorActionListener(this);
	}

	@Override
	protected void onPhotoListUpdated() {

	}

	/**
	 * Processed photos arrive here as file paths and are posted as a picture reply with msgType
	 * "2".
	 */
	@Override
	protected void onPhotosProcessed(List<String> photos) {
		sendAnswer("2", null, photos);
	}

	/**
	 * 获取图文问诊详情
	 */
	final void requestConsultInfo() {
		// 请求参数
		Map<String, Object> requestParams = new HashMap<String, Object>();
		// This activity passes itself as the listener, so the reply is handled by its own
		// onParseHttpResponse.
		requestParams.put("interrogationId", interrogationId);
		sendLegacyRequestWithLoading("/api/interrogation/getInterrogationInfo", requestParams,
				this, false);
	}

	/**
	 * 回复问题
	 * 
	 * @param msgType
	 * @param content
	 * @param photos
	 */
	private void sendAnswer(String msgType, String content, List<String> photos) {
		// Only msgType "1" with non-empty content and "2" with at least one path build a request;
		// any other type, or a missing payload, returns without sending.
		if (TextUtils.isEmpty(msgType)) {
			return;
		}
		Map<String, Object> requestParams = new HashMap<String, Object>();
		if (msgType.equalsIgnoreCase("1")) {// 文本
			if (TextUtils.isEmpty(content)) {
				return;
			}
			requestParams.put("requestContent", content);
		} else if (msgType.equalsIgnoreCase("2")) {// 图片
			if (photos == null || photos.isEmpty()) {
				return;
			}
			// Each existing file is keyed by its index in the input list, so missing files leave
			// gaps: paths [a, missing, c] give userfile0 and userfile2.
			for (int i = 0; i < photos.size(); i++) {
				File photoFile = new File(photos.get(i));
				if (photoFile.exists()) {
					requestParams.put("userfile" + i, photoFile);
				}
			}
		} else {
			return;
		}
		requestParams.put("interrogationId", interrogationId);
		requestParams.put("msgType", msgType);
		// A separate listener keeps this response out of the detail parsing in
		// onParseHttpResponse; on success the input is emptied and the detail is fetched again so
		// the new reply appears.
		sendLegacyRequestWithLoading("/api/interrogation/answer", requestParams,
				new HttpParseListener() {
					@Override
					public void onParseHttpResponse(String response) {
						dismissLoading();
						if (new BaseRequest().parseResponse(response).result) {
							inputEditText.setText("");
							requestConsultInfo();
						}
					}
				}, true);
	}

	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);
		// requestSucceeded and responseData are read only after the base parse; the payload is
		// expected to hold a "detail" object and a "list" array of replies.
		if (requestSucceeded && responseData != null) {
			JsonObject json = responseData.getAsJsonObject();
			JsonObject consultDetailJson = json.getAsJsonObject("detail");
			JsonArray reversionJson = json.getAsJsonArray("list");

			consultDetail = new Gson().fromJson(consultDetailJson,
					NetConsultDetail.class);
			reversions = new Gson().fromJson(reversionJson,
					new TypeToken<List<Reversion>>() {
					}.getType());

			// 将咨询信息添加到答疑列表的第一条
			Reversion reversion = new Reversion();
			// The original question becomes a reply entry of msgType "1" and type "2" at index 0,
			// so the list opens with the question and its ask time formatted as yyyy-MM-dd HH:mm.
			reversion.setMsgType("1");
			reversion.setType("2");
			reversion.setRequestContent(consultDetail.getAskContent());
			reversion.setRequestTimeFormat(DateFormatUtil.formatTimestamp(
					consultDetail.getAskTime(), "yyyy-MM-dd HH:mm"));
			reversions.add(0, reversion);

			bindConsultDetail();
		}
	}

	/**
	 * 数据绑定
	 */
	private void bindConsultDetail() {
		// zdDoctor "1" hides the doctor rows and status "4" swaps the action bar for the closed
		// notice; neither branch restores visibility on a later bind.
		if (consultDetail.getZdDoctor().equals("1")) {
			// zdDoctor为1时不显示医生信息
			doctorInfoLayout.setVisibility(View.GONE);
			// 同时不显示医生选择栏
			doctorSelectLayout.setVisibility(View.GONE);
		}
		if (consultDetail.getStatus().equals("4")) {
			// 已关闭的图文问诊,不显示底部操作栏
			actionLayout.setVisibility(View.GONE);
			closedStatusText.setVisibility(View.VISIBLE);
		}

		// Example: a name, a sex label and age 35 give "name sex 35岁".
		String name = consultDetail.getPatientName()
				+ " "
				+ consultDetail.getSexCn()
				+ " "
				+ consultDetail.getAge()
				+ "岁";
		nameText.setText(name);
		symptomText.setText(consultDetail.getSymptomDescribe());
		conditionsText.setText(consultDetail.getConditions());
		addTimeText.setText(consultDetail.getAddTimeCn());
		// Upload status depends only on whether filePath holds at least one entry; null and an
		// empty list both show "未上传".
		if (consultDetail.getFilePath() != null
				&& !consultDetail.getFilePath().isEmpty()) {
			uploadStatusText.setText("已上传");
		} else {
			uploadStatusText.setText("未上传");
		}
		// The doctor id is captured at bind time, so the click handler opens DoctorDetailActivity
		// with the id from the latest bind.
		final String doctor_id = consultDetail.getDoctorId();
		reversionAdapter.setOnDoctorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NetCousultInfoActivity.this, DoctorDetailActivity.class);
				intent.putExtra("doctorId", doctor_id);
				startActivity(intent);
			}
		});
		// After new data the list height is recomputed, and the scroll to the bottom is posted so
		// it runs after the next layout pass, bringing the latest reply into view.
		reversionAdapter.setData(reversions);
		fitListViewHeight(reversionList);
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_voice_btn:
			SpeechRecognizerHelper recognizer = new SpeechRecognizerHelper(this, this);
			recognizer.requestPermissionAndStart();
			break;
		case R.id.send_text_btn:
			sendAnswer("1", inputEditText.getEditableText().toString(), null);
			break;
		case R.id.send_photo_btn:
			// Starts a fresh picture reply: keyCount is set to 8, and the inherited photo list is
			// cleared and seeded with one empty LocalPhotoItem before the picker opens.
			MenuLabels.keyCount = 8;
			photos.clear();
			photos.add(new LocalPhotoItem());
			showPhotoPicker();
			break;
		case R.id.photo_layout:
			if (consultDetail == null) {
				return;
			}
			// This local list shadows the inherited photos field inside this case only.
			List<String> photos = consultDetail.getFilePath();
			if (photos != null && !photos.isEmpty()) {
				// Paths are joined with commas, so [u1, u2] becomes "u1,u2"; the viewer opens only
				// when the joined string contains "http" anywhere.
				String photoUrls = "";
				for (int i = 0; i < photos.size(); i++) {
					photoUrls = photoUrls + photos.get(i);
					if (i < photos.size() - 1) {
						photoUrls = photoUrls + ",";
					}
				}
				Log.d("Tomas", photoUrls);
				if (!TextUtils.isEmpty(photoUrls) && photoUrls.contains("http")) {
					Intent intent = new Intent(NetCousultInfoActivity.this,
							NetConsultPhotoActivity.class);
					intent.putExtra("photo", photoUrls);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request codes 113 and 1006 with RESULT_OK both run PhotoProcessTask over the picked
			// photos; onPhotosProcessed then sends the resulting paths.
			case 113:
			case 1006:
				// 开始上传病例图片
				new PhotoProcessTask().execute(photos);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置ListView高度
	 * 
	 * @param listView
	 */
	public void fitListViewHeight(ListView listView) {

		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int height = 0;
		// Each item gets an extra margin equal to the item count times 4.0 from MathUtil.multiply,
		// so the per-item margin grows with the list.
		int dip = (int) MathUtil.multiply(listAdapter.getCount(), 4.0, 1);
		// 循环所有的项，并获取每个项的高度
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			height = listItem.getMeasuredHeight();
			// Items are inflated fresh with a null convertView and measured with measure(0, 0),
			// that is, with no size constraint.
			totalHeight = totalHeight + height + dip;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The last item's height is added once more, plus one divider between each pair of items.
		// Example: three items of 100 px give dip 12 and totalHeight 336, so the height is 436
		// plus two divider heights.
		params.height = totalHeight + height
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only a non-null Enter key-down event sends; editor actions without a KeyEvent return
		// false and keep default handling.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			sendAnswer("1", view.getEditableText().toString(), null);
			return true;
		}
		return false;
	}

	@Override
	public void onResult(RecognizerResult result, boolean isLast) {
		String text = SpeechJsonParser.parseWords(result.getResultString());
		// Each result, partial or final, is appended to the current text, so dictation adds to
		// what was already typed.
		StringBuffer textBuffer = new StringBuffer(inputEditText.getText())
				.append(text);
		inputEditText.setText(textBuffer.toString());
	}

	@Override
	public void onError(SpeechError error) {

	}
}
