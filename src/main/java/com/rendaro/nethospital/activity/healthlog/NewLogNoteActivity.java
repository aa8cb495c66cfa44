/*
 * Loads a patient's free-text health note for one day, shows it in an edit field, lets the user
 * type or dictate more text, and posts the note list back when save is tapped. A text watcher
 * copies the field into the first list entry, so loaded text and speech results, which are both
 * written into the field, reach the note the same way. Saving checks that the note is not empty,
 * refuses a future date, serializes the list to JSON and sends it. The save reply comes to this
 * activity's onParseHttpResponse, while the load reply goes to an anonymous listener.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteNote;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弃用
 * 写日记新界面_日记
 *
 */
@Deprecated
public class NewLogNoteActivity extends BaseActivity implements
		View.OnClickListener ,RecognizerDialogListener{

	private EditText etNote;
	private Button btnVoice;
	/**
	 * Only loadNotes fills this list. Until a load succeeds it stays empty, so typed text is not
	 * stored anywhere.
	 */
	private List<WriteNote> notes;

	private WriteNote note;
	private TextView tvTitleSave;

	private String patientName;
	private String patientId;


	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_log_note);
		super.onCreate(savedInstanceState);
		// initData uses etNote, which is assigned only in initViews, so the views have to be bound
		// before initData runs.
		initData();
	}

	private void initData() {
		patientName=getIntent().getStringExtra("patientName");
		patientId=getIntent().getStringExtra("patientId");
		date=getIntent().getStringExtra("date");

		
		initTitleBar();
		notes = new ArrayList<WriteNote>();
		
		if (notes != null && notes.size() > 0) {
			note= notes.get(0);
			
			if (!TextUtils.isEmpty(note.getNote())) {
				etNote.setText(note.getNote());
			}
			
		} 
		// Typed text is copied into the first note only once the load has put an entry in the
		// list. Empty text is copied too, so clearing the field empties the note.
		etNote.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 列表在加载完成前为空
				if(notes.size() > 0){
					notes.get(0).setNote(s.toString());
				}
			}
		});
		// The load starts after the watcher is attached, so the text it puts in the field also
		// passes through the watcher.
		loadNotes();
	}
	
	private void loadNotes() {
		String dateStr=DateUtil.formatDate(date);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("patientId", patientId);
		params.put("date",dateStr);
		// saveLog sends the same HealthParam value, so both calls address the same kind of record.
		params.put("HealthParam", "7");
		
		sendLegacyRequestWithLoading("/api/health_note/getDayParamList", params, new HttpParseListener(){
			@Override
			public void onParseHttpResponse(String json) {
				HttpRequestResponse obj = new Gson().fromJson(json,
						new TypeToken<HttpRequestResponse>() {
                        }.getType());
                if (obj.result && obj.data!=null) {
                	JsonArray jsonData=obj.data.getAsJsonArray();
                	List<WriteNote> tempNotes=new Gson().fromJson(jsonData,new TypeToken<List<WriteNote>>(){}.getType());
                	notes.clear();
                	notes.addAll(tempNotes);
                	// A day with no note gets one entry with empty text, which gives the watcher a
                	// target. validateInput then blocks saving until some text is entered.
                	if(notes.isEmpty()){
                		WriteNote rate=new WriteNote();
                		rate.setNote("");
                		notes.add(rate);
                	}
                	// setText triggers afterTextChanged, which writes this same text back into the
                	// first note.
                	etNote.setText(notes.get(0).getNote());
                }
			}

		}, false);
	}

	private void initTitleBar() {
		setBackButtonVisible(true);
		setTitleText("编辑健康日志");
		tvTitleSave = (TextView) findViewById(R.id.tv_title_bar_right);
		tvTitleSave.setVisibility(View.VISIBLE);
		tvTitleSave.setText("保存");
		tvTitleSave.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		etNote = (EditText) findViewById(R.id.et_writelog);
		btnVoice = (Button) findViewById(R.id.btn_note_voice);
		btnVoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_note_voice:
			// 语音按钮点击事件
			new SpeechRecognizerHelper(this, this).requestPermissionAndStart();
			break;
		case R.id.tv_title_bar_right:
			if (validateInput()) {
				saveLog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 保存日志
	 */
	private void saveLog() {
		LogController.logWarning("date---------" + date);
		
		long writTime = DateUtil.toTimestamp(date);
		if (writTime > System.currentTimeMillis()) {
			ToastUtil.showToast("请选择当前时间以前的时间");
			return;
		}
		// The whole list is serialized, and the date is sent separately as a millisecond timestamp
		// in decimal text.
		String jsonStr = new Gson().toJson(notes);

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("patientId", patientId);
		params.put("patientName", patientName);
		params.put("HealthParam", "7");

		params.put("date", writTime+"");

		params.put("jsonStr", jsonStr);

		sendLegacyRequestWithLoadingDialog("/api/health_note/addHealthNote", params, this);

	}

	@Override
	public void onParseHttpResponse(String json) {
		super.onParseHttpResponse(json);
		if (requestSucceeded && responseData != null) {
			ToastUtil.showToast("提交成功", 1);
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 检查用户输入的数据是否完整
	 * 
	 * @return 完整则返回true, 不完整则弹出土司提示用户并返回false.
	 */
	private Boolean validateInput() {
		// Only the first note is checked, so an empty list, as after a failed load, passes.
		if (notes != null && notes.size() > 0) {
			note=notes.get(0);
			// 日记
			if (TextUtils.isEmpty(note.getNote())) {
				ToastUtil.showToast("日记数据不完整", Toast.LENGTH_SHORT);
				return false;
			} 
		} 
		return true;
	}

	@Override
	public void onResult(RecognizerResult result, boolean isLast) {
		// isLast is not read, so every result chunk is parsed and appended to the current text.
		// The setText call then updates the note through the watcher.
		String newResult = result.getResultString();

		String voice = SpeechJsonParser.parseWords(newResult); 
		StringBuffer sb=new StringBuffer(etNote.getText()).append(voice);
		etNote.setText(sb.toString());
	}

	@Override
	public void onError(SpeechError error) {
		
	}
}
