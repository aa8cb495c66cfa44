/*
 * Loads a patient's sleep record for one day and lets the user edit it: the duration with a seek
 * bar limited to 0-12, and the quality with five tappable star rows. Save posts the record back.
 * initData first seeds the list with a default entry (duration "10", quality "5") so the controls
 * show values at once, and the load then replaces it with the stored entry or a zero placeholder.
 * The seek bar listener and setSleepQuality2 write straight into the first list entry, which
 * validateInput checks and saveLog serializes. At most one star is shown selected at a time.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteSleep;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弃用
 * 写日记新界面_睡眠
 *
 */
@Deprecated
public class NewLogSleepActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Clicking a row selects star index 0-4 through setSleepQuality2, and the matching image view
	 * shows the selected state.
	 */
	private LinearLayout ll1, ll2, ll3, ll4, ll5;
	private ImageView iv1, iv2, iv3, iv4, iv5;
	private TextView tvSleepTime;
	private SeekBar sb;

	/**
	 * After initData the list always has at least one entry, because the load only swaps its
	 * contents or adds a placeholder. The first entry is the one the controls edit.
	 */
	private List<WriteSleep> sleeps;

	private WriteSleep sleep;
	private TextView tvTitleSave;

	private String patientName;
	private String patientId;


	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_log_sleep);
		super.onCreate(savedInstanceState);
		// initData uses the views assigned in initViews, so those views must already be bound when
		// it runs.
		initData();
	}

	@Override
	protected void initViews() {
		ll1 = (LinearLayout) findViewById(R.id.ll_sleep1);
		ll2 = (LinearLayout) findViewById(R.id.ll_sleep2);
		ll3 = (LinearLayout) findViewById(R.id.ll_sleep3);
		ll4 = (LinearLayout) findViewById(R.id.ll_sleep4);
		ll5 = (LinearLayout) findViewById(R.id.ll_sleep5);

		iv1 = (ImageView) findViewById(R.id.iv_sleep1);
		iv2 = (ImageView) findViewById(R.id.iv_sleep2);
		iv3 = (ImageView) findViewById(R.id.iv_sleep3);
		iv4 = (ImageView) findViewById(R.id.iv_sleep4);
		iv5 = (ImageView) findViewById(R.id.iv_sleep5);

		tvSleepTime = (TextView) findViewById(R.id.tv_time);
		sb = (SeekBar) findViewById(R.id.sb_time);
		sb.setOnSeekBarChangeListener(this);

		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		ll5.setOnClickListener(this);
	}

	private void initData() {
		patientName=getIntent().getStringExtra("patientName");
		patientId=getIntent().getStringExtra("patientId");
		date=getIntent().getStringExtra("date");

		initTitleBar();
		sleeps = new ArrayList<WriteSleep>();
		
		// This seed is shown before the load returns. Quality "5" maps to index 4, the fifth star,
		// and setProgress(10) fires onProgressChanged, which writes "10" back as the duration.
		WriteSleep senSleep = new WriteSleep();
		senSleep.setSleepDuration("10");
		senSleep.setSleepQuality("5");
		
		sleeps.add(senSleep);
		if (sleeps.size() > 0) {
			sleep= sleeps.get(0);
			
			// 睡眠时长
			tvSleepTime.setText(sleep.getSleepDuration());
			// The duration is parsed as a float and truncated, so a stored "7.5" gives progress 7.
			// When the progress changes, the listener replaces the shown text and the duration
			// with "7".
			sb.setProgress((int)Float.parseFloat(sleep.getSleepDuration()));

			// 睡眠质量对应下标 总共5个有5个下表(0-4),所以要减去1
			String quality = sleep.getSleepQuality();
			if (!TextUtils.isEmpty(quality)) {
				setSleepQuality2(Integer.parseInt(quality) - 1);
			}
		}
		// The seed progress of 10 is set before this maximum and already fits. Later setProgress
		// calls are held to 0-12, so a stored 14 becomes progress 12.
		sb.setMax(12);
		loadSleeps();
	}

	private void loadSleeps() {
		String dateStr=DateUtil.formatDate(date);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("patientId", patientId);
		params.put("date",dateStr);
		params.put("HealthParam", "6");
		
		sendLegacyRequestWithLoading("/api/health_note/getDayParamList", params, new HttpParseListener(){
			@Override
			public void onParseHttpResponse(String json) {
				HttpRequestResponse obj = new Gson().fromJson(json,
						new TypeToken<HttpRequestResponse>() {
                        }.getType());
                // A failed reply, or one without data, keeps the seeded entry.
                if (obj.result && obj.data!=null) {
                	JsonArray jsonData=obj.data.getAsJsonArray();
                	List<WriteSleep> tempSleeps=new Gson().fromJson(jsonData,new TypeToken<List<WriteSleep>>(){}.getType());
                	sleeps.clear();
                	sleeps.addAll(tempSleeps);
                	// An empty day gets a placeholder with duration and quality "0". Quality "0"
                	// gives index -1, which matches no case in setSleepQuality2, so no star is
                	// selected. validateInput then refuses the save until a star is tapped and the
                	// bar is moved to at least 1.
                	if(sleeps.isEmpty()){
                		WriteSleep senSleep = new WriteSleep();
                		senSleep.setSleepDuration("0");
                		senSleep.setSleepQuality("0");
                		sleeps.add(senSleep);
                	}
 
                	tvSleepTime.setText(sleeps.get(0).getSleepDuration());
        			sb.setProgress((int)Float.parseFloat(sleeps.get(0).getSleepDuration()));
        			String quality=sleeps.get(0).getSleepQuality();
        			// All stars are reset first, so the -1 index from a "0" quality leaves every
        			// star unselected instead of keeping the seed's fifth star.
        			for (ImageView iv : new ImageView[]{iv1, iv2, iv3, iv4, iv5}) iv.setImageResource(R.drawable.ico_wujiaoxing);
        			// The stored quality must be an integer string, or parseInt throws.
        			setSleepQuality2(Integer.parseInt(quality) - 1);
                }
			}

		}, false);
	}

	private void initTitleBar() {
		setBackButtonVisible(true);
		setTitleText("编辑睡眠");
		tvTitleSave = (TextView) findViewById(R.id.tv_title_bar_right);
		tvTitleSave.setVisibility(View.VISIBLE);
		tvTitleSave.setText("保存");
		tvTitleSave.setOnClickListener(this);
	}

	/**
	 * Maps index 0-4 to exactly one selected star and stores quality "1" to "5". For example,
	 * index 2 selects the third star and stores "3". Any other index changes neither the stars nor
	 * the entry, and the list must already hold an entry.
	 */
	public void setSleepQuality2(int ids) {
		switch (ids) {
		case 0:
			iv1.setImageResource(R.drawable.ico_wujiaoxing_select);
			iv2.setImageResource(R.drawable.ico_wujiaoxing);
			iv3.setImageResource(R.drawable.ico_wujiaoxing);
			iv4.setImageResource(R.drawable.ico_wujiaoxing);
			iv5.setImageResource(R.drawable.ico_wujiaoxing);

			sleeps.get(0).setSleepQuality("1");
			break;
		case 1:
			iv1.setImageResource(R.drawable.ico_wujiaoxing);
			iv2.setImageResource(R.drawable.ico_wujiaoxing_select);
			iv3.setImageResource(R.drawable.ico_wujiaoxing);
			iv4.setImageResource(R.drawable.ico_wujiaoxing);
			iv5.setImageResource(R.drawable.ico_wujiaoxing);
			
			sleeps.get(0).setSleepQuality("2");
			break;
		case 2:
			iv1.setImageResource(R.drawable.ico_wujiaoxing);
			iv2.setImageResource(R.drawable.ico_wujiaoxing);
			iv3.setImageResource(R.drawable.ico_wujiaoxing_select);
			iv4.setImageResource(R.drawable.ico_wujiaoxing);
			iv5.setImageResource(R.drawable.ico_wujiaoxing);
			
			sleeps.get(0).setSleepQuality("3");
			break;
		case 3:
			iv1.setImageResource(R.drawable.ico_wujiaoxing);
			iv2.setImageResource(R.drawable.ico_wujiaoxing);
			iv3.setImageResource(R.drawable.ico_wujiaoxing);
			iv4.setImageResource(R.drawable.ico_wujiaoxing_select);
			iv5.setImageResource(R.drawable.ico_wujiaoxing);
			
			sleeps.get(0).setSleepQuality("4");
			break;
		case 4:
			iv1.setImageResource(R.drawable.ico_wujiaoxing);
			iv2.setImageResource(R.drawable.ico_wujiaoxing);
			iv3.setImageResource(R.drawable.ico_wujiaoxing);
			iv4.setImageResource(R.drawable.ico_wujiaoxing);
			iv5.setImageResource(R.drawable.ico_wujiaoxing_select);
			
			sleeps.get(0).setSleepQuality("5");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sleep1:
			setSleepQuality2(0);
			break;
		case R.id.ll_sleep2:
			setSleepQuality2(1);
			break;
		case R.id.ll_sleep3:
			setSleepQuality2(2);
			break;
		case R.id.ll_sleep4:
			setSleepQuality2(3);
			break;
		case R.id.ll_sleep5:
			setSleepQuality2(4);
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
		// The whole list is serialized. The date goes separately as a millisecond timestamp in
		// decimal text, and a future date has already stopped the save above.
		String jsonStr = new Gson().toJson(sleeps);

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("patientId", patientId);
		params.put("patientName", patientName);
		params.put("HealthParam", "6");

		params.put("date", writTime+"");

		params.put("jsonStr", jsonStr);

		sendLegacyRequestWithLoadingDialog("/api/health_note/addHealthNote", params, this);

	}

	@Override
	public void onParseHttpResponse(String json) {
		super.onParseHttpResponse(json);
		// Only a successful reply with data reports RESULT_OK and closes the screen. Otherwise the
		// screen stays open for another try.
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

		// A missing duration or quality, or the "0" quality of the empty-day placeholder, fails
		// here before the duration check below.
		if (sleeps != null && sleeps.size() > 0) {
			sleep=sleeps.get(0);
			if (TextUtils.isEmpty(sleep.getSleepDuration())
					|| TextUtils.isEmpty(sleep.getSleepQuality())
					|| "0".equals(sleep.getSleepQuality())) {

				ToastUtil.showToast("睡眠数据不完整",
						Toast.LENGTH_SHORT);
				return false;
			} else {

				// Duration must parse as a number of at least 1, so the "0" placeholder from
				// an empty day is rejected.
				if (Float.parseFloat(sleep.getSleepDuration()) < 1) {
					ToastUtil.showToast("请输入正常睡眠值",
							Toast.LENGTH_SHORT);
					return false;
				}
			}
		} 
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for user drags and also for the setProgress calls from initData and the load. After
		// each change the label and the duration hold the integer progress, for example "8".
		tvSleepTime.setText(progress+"");
		
		if(sleeps.size()>0){
			sleeps.get(0).setSleepDuration(progress+"");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
