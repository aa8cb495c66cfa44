/*
 * Lets a user review and save one day's vital-sign log for a patient, with a tab row for each sign
 * and a pager of entry fragments. The log lives in the public static currentLog. initData resets
 * it, loadNotes replaces it with the server's copy for the day, and getCurrentLog returns it. The
 * fragments and pager adapter are built only once that load succeeds. Tab taps and page swipes
 * both go through selectTab to move the indicator line. Save runs validateLog, then saveLog, and a
 * successful reply closes the page with RESULT_OK.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteLog;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.fragment.LogAnimalHeatFragment;
import com.rendaro.nethospital.fragment.LogBloodGlucoseFragment;
import com.rendaro.nethospital.fragment.LogHeartRateFragment;
import com.rendaro.nethospital.fragment.LogNoteFragment;
import com.rendaro.nethospital.fragment.LogSleepFrament;
import com.rendaro.nethospital.fragment.LogWeightFragment;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class WriteLogActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
	private TextView bloodPressureTab;
	private TextView heartRateTab;
	private TextView bloodGlucoseTab;
	private TextView animalHeatTab;
	private TextView weightTab;
	private TextView sleepTab;
	private TextView noteTab;
	
	private View bloodPressureIndicator;
	private View heartRateIndicator;
	private View bloodGlucoseIndicator;
	private View animalHeatIndicator;
	private View weightIndicator;
	private View sleepIndicator;
	private View noteIndicator;
	
	private ViewPager viewPager;
	private Button saveButton;
	/**
	 * initFragments fills this in page order: heart rate, blood glucose, temperature, weight,
	 * sleep, note. The pager adapter's getCount and getItem read it directly.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private FragmentManager fragmentManager;
	private FragmentPagerAdapter pagerAdapter;
	private LogHeartRateFragment heartRateFragment;
	private LogBloodGlucoseFragment bloodGlucoseFragment;
	private LogAnimalHeatFragment animalHeatFragment;
	private LogWeightFragment weightFragment;
	private LogSleepFrament sleepFragment;
	private LogNoteFragment noteFragment;
	/**
	 * Because it is static, it can be reached without an activity instance through getCurrentLog.
	 */
	private static WriteLog currentLog;
	
	private String time;
	private String patientName;
	private String patientId;
	
	private TextView titleView;

	/**
	 * These fields only hold the first entry of each sign's list while validateLog runs.
	 */
	private WriteLog.BloodPressure bloodPressure;
	private WriteLog.HeartRate heartRate;
	private WriteLog.BodyTemperature bodyTemperature;
	private WriteLog.BodyWeight bodyWeight;
	private WriteLog.Sleeping sleeping;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_writelog);
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * Creates an empty log if none exists, so callers never get null. Once initData or loadNotes
	 * has run, it returns the instance they set.
	 */
	public static WriteLog getCurrentLog() {
		if (currentLog == null) {
			currentLog = new WriteLog();
		}
		return currentLog;
	}	
	private void initData() {
		// Each page starts from a fresh empty log; loadNotes replaces it only when the server
		// answers with data.
		currentLog = new WriteLog();
		time = getIntent().getStringExtra("time");
		patientName = getIntent().getStringExtra("patientName");
		patientId = getIntent().getStringExtra("patientId");
        initTitleBar();
		// Tab 1, heart rate, is marked first because it matches page 0, the page loadNotes shows.
		// selectTab touches the indicator views, so initViews must have run before this.
		selectTab(1);
		loadNotes();
	}

	/**
	 * Called only from the loadNotes callback, after currentLog holds the loaded log. Until then
	 * the pager has no adapter.
	 */
	private void initFragments() {
        heartRateFragment = new LogHeartRateFragment();
        bloodGlucoseFragment = new LogBloodGlucoseFragment();
        animalHeatFragment = new LogAnimalHeatFragment();
        weightFragment = new LogWeightFragment();
		noteFragment = new LogNoteFragment();
		sleepFragment = new LogSleepFrament();
		fragments.add(heartRateFragment);
		fragments.add(bloodGlucoseFragment);
		fragments.add(animalHeatFragment);
		fragments.add(weightFragment);
		fragments.add(sleepFragment);
		fragments.add(noteFragment);
        
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new FragmentPagerAdapter(fragmentManager) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// Swipes reach onPageSelected through this listener, which keeps the tab indicator in step
		// with the page.
		viewPager.setOnPageChangeListener(this);
	}

	private void initTitleBar() {
        setBackButtonVisible(true);
        saveButton = (Button) findViewById(R.id.btn_title_bar_right);
        saveButton.setOnClickListener(this);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_bar).findViewById(R.id.tv_title_bar_title);
        titleView.setOnClickListener(this);
        // A null or empty name shows only the time; otherwise the title is the time, a space and
        // the name.
        if (TextUtils.isEmpty(patientName)) {
			titleView.setText(time);
		}
		else {
			titleView.setText(time + " " + patientName);
		}
	}
	
	@Override
	protected void initViews() {
		bloodPressureTab = (TextView) findViewById(R.id.tv_log_bloodpressure);
		heartRateTab = (TextView) findViewById(R.id.tv_log_heartrate);
		bloodGlucoseTab = (TextView) findViewById(R.id.tv_log_bloodglucose);
		animalHeatTab = (TextView) findViewById(R.id.tv_log_animalheat);
		weightTab = (TextView) findViewById(R.id.tv_log_weight);
		sleepTab = (TextView) findViewById(R.id.tv_log_sleep);
		noteTab = (TextView) findViewById(R.id.tv_log_note);
				
		bloodPressureIndicator = (View) findViewById(R.id.view_tv_log_bloodpressure);
		heartRateIndicator = (View) findViewById(R.id.view_tv_log_heartrate);
		bloodGlucoseIndicator = (View) findViewById(R.id.view_tv_log_bloodglucose);
		animalHeatIndicator = (View) findViewById(R.id.view_tv_log_animalheat);
		weightIndicator = (View) findViewById(R.id.view_tv_log_weight);
		sleepIndicator = (View) findViewById(R.id.view_tv_log_sleep);
		noteIndicator = (View) findViewById(R.id.view_tv_log_note);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_log);

		bloodPressureTab.setOnClickListener(this);
		heartRateTab.setOnClickListener(this);
		bloodGlucoseTab.setOnClickListener(this);
		animalHeatTab.setOnClickListener(this);
		weightTab.setOnClickListener(this);
		sleepTab.setOnClickListener(this);
		noteTab.setOnClickListener(this);
	}

	/**
	 * Makes exactly one of the seven indicator lines visible and hides the rest, from 0 for blood
	 * pressure to 6 for note. Any other value changes nothing.
	 */
	public void selectTab(int position) {
		switch (position) {
		case 0:
			bloodPressureIndicator.setVisibility(View.VISIBLE);
			heartRateIndicator.setVisibility(View.INVISIBLE);
			bloodGlucoseIndicator.setVisibility(View.INVISIBLE);
			animalHeatIndicator.setVisibility(View.INVISIBLE);
			weightIndicator.setVisibility(View.INVISIBLE);
			sleepIndicator.setVisibility(View.INVISIBLE);
			noteIndicator.setVisibility(View.INVISIBLE);
			break;
		case 1:
			bloodPressureIndicator.setVisibility(View.INVISIBLE);
			heartRateIndicator.setVisibility(View.VISIBLE);
			bloodGlucoseIndicator.setVisibility(View.INVISIBLE);
			animalHeatIndicator.setVisibility(View.INVISIBLE);
			weightIndicator.setVisibility(View.INVISIBLE);
			sleepIndicator.setVisibility(View.INVISIBLE);
			noteIndicator.setVisibility(View.INVISIBLE);
			break;
		case 2:
			bloodPressureIndicator.setVisibility(View.INVISIBLE);
			heartRateIndicator.setVisibility(View.INVISIBLE);
			bloodGlucoseIndicator.setVisibility(View.VISIBLE);
			animalHeatIndicator.setVisibility(View.INVISIBLE);
			weightIndicator.setVisibility(View.INVISIBLE);
			sleepIndicator.setVisibility(View.INVISIBLE);
			noteIndicator.setVisibility(View.INVISIBLE);
			
			break;
		case 3:
			bloodPressureIndicator.setVisibility(View.INVISIBLE);
			heartRateIndicator.setVisibility(View.INVISIBLE);
			bloodGlucoseIndicator.setVisibility(View.INVISIBLE);
			animalHeatIndicator.setVisibility(View.VISIBLE);
			weightIndicator.setVisibility(View.INVISIBLE);
			sleepIndicator.setVisibility(View.INVISIBLE);
			noteIndicator.setVisibility(View.INVISIBLE);
			
			break;
		case 4:
			bloodPressureIndicator.setVisibility(View.INVISIBLE);
			heartRateIndicator.setVisibility(View.INVISIBLE);
			bloodGlucoseIndicator.setVisibility(View.INVISIBLE);
			animalHeatIndicator.setVisibility(View.INVISIBLE);
			weightIndicator.setVisibility(View.VISIBLE);
			sleepIndicator.setVisibility(View.INVISIBLE);
			noteIndicator.setVisibility(View.INVISIBLE);
			
			break;
		case 5:
			bloodPressureIndicator.setVisibility(View.INVISIBLE);
			heartRateIndicator.setVisibility(View.INVISIBLE);
			bloodGlucoseIndicator.setVisibility(View.INVISIBLE);
			animalHeatIndicator.setVisibility(View.INVISIBLE);
			weightIndicator.setVisibility(View.INVISIBLE);
			sleepIndicator.setVisibility(View.VISIBLE);
			noteIndicator.setVisibility(View.INVISIBLE);
			
			break;
		case 6:
			bloodPressureIndicator.setVisibility(View.INVISIBLE);
			heartRateIndicator.setVisibility(View.INVISIBLE);
			bloodGlucoseIndicator.setVisibility(View.INVISIBLE);
			animalHeatIndicator.setVisibility(View.INVISIBLE);
			weightIndicator.setVisibility(View.INVISIBLE);
			sleepIndicator.setVisibility(View.INVISIBLE);
			noteIndicator.setVisibility(View.VISIBLE);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Example: page 0, heart rate, marks tab 1, and page 5, note, marks tab 6. Tab 0 is
		// therefore never marked by a swipe.
		selectTab(position + 1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A tab tap both marks its indicator and moves the pager to its page. The pager has no blood
	 * pressure page, so each page index is one below its tab's.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Saving goes ahead only when validateLog returns true.
		case R.id.btn_title_bar_right:
            if(validateLog()) {
                saveLog();
            }
            
		    break;
		case R.id.tv_log_bloodpressure:
			selectTab(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_log_heartrate:
			selectTab(1);
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_log_bloodglucose:
			selectTab(2);
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_log_animalheat:
			selectTab(3);
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_log_weight:
			selectTab(4);
			viewPager.setCurrentItem(3);
			break;
		case R.id.tv_log_sleep:
			selectTab(5);
			viewPager.setCurrentItem(4);
			break;
		case R.id.tv_log_note:
			selectTab(6);
			viewPager.setCurrentItem(5);
			break;

		default:
			break;
		}
	}
	
	/*保存体征记录*/
	private void saveLog() {
		// The server gets the date as DateUtil.formatDate text, while the future check uses the
		// millisecond timestamp of the same time string.
		String params = DateUtil.formatDate(time);
		if (DateUtil.toTimestamp(time) > System.currentTimeMillis()) {
			ToastUtil.showToast("请选择当前时间以前的时间");
		} else {
			// A first note with empty text is removed before sending, so an untouched note entry
			// is not saved. This removes it from currentLog itself.
			if (currentLog.getNote().size()>0 && TextUtils.isEmpty(((WriteLog.Note) currentLog.getNote().get(0)).getNote())) {
				currentLog.getNote().remove(0);
			}
			// Gson turns the whole log, with every sign's list, into the jsonStr parameter.
			String logJson = new Gson().toJson(currentLog);
			Map<String, Object> preParams = new HashMap<String, Object>();
			preParams.put("patientId", patientId);
			preParams.put("patientName", patientName);
			preParams.put("date", params);
			preParams.put("jsonStr", logJson);
			sendLegacyRequestWithLoadingDialog("/api/health_note/saveHealthNote",
					preParams,
					this);
		}
	}
	
	/*加载保存在服务器上的该选定日期的体征记录*/
	private void loadNotes() {
		String params = DateUtil.formatDate(time);
		
		Map<String, Object> preParams = new HashMap<String, Object>();
		preParams.put("patientId", patientId);
		 preParams.put("date", params);
		sendLegacyRequestWithLoading("/api/health_note/getDayNoteList", preParams,
                new HttpParseListener() {

                    @Override
                    public void onParseHttpResponse(String result) {
                        HttpRequestResponse response = new Gson().fromJson(
                                result,
                                new TypeToken<HttpRequestResponse>() {
                                }.getType());
                        
                        // On failure or null data, currentLog stays the empty log from initData
                        // and no fragments are built.
                        if (response.result && response.data != null) {                            
                            JsonObject array = response.data.getAsJsonObject();
                            WriteLog loadLog = new Gson().fromJson(array, WriteLog.class);
                            // Replaces the static log with the loaded one, so from here on
                            // getCurrentLog returns the loaded data.
                            currentLog = loadLog;
                            
                            // initFragments must come before setCurrentItem, because it is what
                            // gives the pager its adapter.
                            initFragments();
                            viewPager.setCurrentItem(0);
                        }
                    }
                }, false);
	}

	@Override
	public void onParseHttpResponse(String res) {
		super.onParseHttpResponse(res);

		// Only a successful reply carrying data shows the toast, sets RESULT_OK for the caller and
		// closes the page; otherwise the page stays open.
		if (requestSucceeded) {
			if (responseData != null) {
				ToastUtil.showToast("提交成功", 1);
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * Works as a chain over first entries: blood pressure if it has entries, else heart rate if it
	 * has entries, else blood glucose followed by one of temperature, weight or sleep. Once an
	 * earlier item in a chain has entries, the later ones in that chain are skipped. Example: a
	 * log with a complete blood pressure entry returns true without looking at heart rate or
	 * weight. Each failure shows a toast naming the sign.
	 */
	private Boolean validateLog() {
	    Boolean validate = true;
	    if (currentLog.getBp() != null && currentLog.getBp().size() > 0) {
	    	// 获取血压的收缩压和舒张压
	        bloodPressure = (WriteLog.BloodPressure) currentLog.getBp().get(0);
	        if (TextUtils.isEmpty(bloodPressure.getDiastolicBloodPressure()) || TextUtils.isEmpty(bloodPressure.getSystolicBloodPressure())
	                || TextUtils.isEmpty(bloodPressure.getTime())) {
	            validate = false;
	            ToastUtil.showToast("血压数据不完整", 0);
	        }

	    }
	    else if (currentLog.getHr() != null && currentLog.getHr().size() > 0) {
	        heartRate = (WriteLog.HeartRate) currentLog.getHr().get(0);
	        if (TextUtils.isEmpty(heartRate.getHeartRate()) || TextUtils.isEmpty(heartRate.getTime())) {
	            validate = false;
	            ToastUtil.showToast("心率数据不完整", 0);
	        }
	    }
	    else {
	        // 血糖数据只在不完整时中止校验，否则继续校验后面的体征项
	        if (currentLog.getBg() != null && currentLog.getBg().size() > 0) {
	    	
            WriteLog.BloodGlucose firstBloodGlucose = (WriteLog.BloodGlucose) currentLog.getBg().get(0);
            // This branch reads entries 0 to 3, so the blood glucose list must hold at least four.
            WriteLog.BloodGlucose secondBloodGlucose = (WriteLog.BloodGlucose) currentLog.getBg().get(1);
            WriteLog.BloodGlucose thirdBloodGlucose = (WriteLog.BloodGlucose) currentLog.getBg().get(2);
            WriteLog.BloodGlucose fourthBloodGlucose = (WriteLog.BloodGlucose) currentLog.getBg().get(3);

            // Let A mean the after-meal value is empty and B mean the before-meal value is empty.
            // The test (A or B) and (A == not B) is true only when exactly one of them is empty.
            // Example: a before value of "5.6" with an empty after value fails, while both empty
            // or both filled pass.
            if ((TextUtils.isEmpty(firstBloodGlucose.getAfterDinnerBG()) || TextUtils.isEmpty(firstBloodGlucose.getBeforeDinnerBG()))
                    && (TextUtils.isEmpty(firstBloodGlucose.getAfterDinnerBG())
                            == !TextUtils.isEmpty(firstBloodGlucose.getBeforeDinnerBG()))) {
                ToastUtil.showToast("血糖数据不完整");
                validate = false;
                return validate;
            }
            else if ((TextUtils.isEmpty(secondBloodGlucose.getAfterDinnerBG()) || TextUtils.isEmpty(secondBloodGlucose.getBeforeDinnerBG()))
                    && (TextUtils.isEmpty(secondBloodGlucose.getAfterDinnerBG())
                            == !TextUtils.isEmpty(secondBloodGlucose.getBeforeDinnerBG()))) {
                ToastUtil.showToast("血糖数据不完整");
                validate = false;
                return validate;
            }
            else if ((TextUtils.isEmpty(thirdBloodGlucose.getAfterDinnerBG()) || TextUtils.isEmpty(thirdBloodGlucose.getBeforeDinnerBG()))
                    && (TextUtils.isEmpty(thirdBloodGlucose.getAfterDinnerBG())
                            == !TextUtils.isEmpty(thirdBloodGlucose.getBeforeDinnerBG()))) {
                ToastUtil.showToast("血糖数据不完整");
                validate = false;
                return validate;
            }
            else if ((TextUtils.isEmpty(fourthBloodGlucose.getAfterDinnerBG()) || TextUtils.isEmpty(fourthBloodGlucose.getBeforeDinnerBG()))
                    && (TextUtils.isEmpty(fourthBloodGlucose.getAfterDinnerBG())
                            == !TextUtils.isEmpty(fourthBloodGlucose.getBeforeDinnerBG()))) {
                ToastUtil.showToast("血糖数据不完整");
                validate = false;
                return validate;
            }
	    	
	        }
	        // Reached once blood glucose passes or has no entries. Only the first non-empty list
	        // among temperature, weight and sleep is checked.
	        if (currentLog.getBt() != null && currentLog.getBt().size() > 0) {
	            bodyTemperature = (WriteLog.BodyTemperature) currentLog.getBt().get(0);
	            if (TextUtils.isEmpty(bodyTemperature.getBodyTemperature()) || TextUtils.isEmpty(bodyTemperature.getTime())) {
	                validate = false;
	                ToastUtil.showToast("体温数据不完整", 0);
	            }
	        }
	        else if (currentLog.getBw() != null && currentLog.getBw().size() > 0) {
	            bodyWeight = (WriteLog.BodyWeight) currentLog.getBw().get(0);
	            if (TextUtils.isEmpty(bodyWeight.getBodyWeight()) || TextUtils.isEmpty(bodyWeight.getTime())) {
	                validate = false;
	                ToastUtil.showToast("体重数据不完整", 0);
	            }
	        }
	        else if (currentLog.getSlp() != null && currentLog.getSlp().size() > 0 
	        		&& !"0".equals(((WriteLog.Sleeping) currentLog.getSlp().get(0)).getSleepDuration())
	        		&& ((WriteLog.Sleeping) currentLog.getSlp().get(0)).getSleepQuality() != null) {
	            // Reached only when the first sleep entry has a duration other than "0" and a
	            // non-null quality, so a duration of "0" skips the sleep check entirely.
	            sleeping = (WriteLog.Sleeping) currentLog.getSlp().get(0);
	            if (TextUtils.isEmpty(sleeping.getSleepDuration()) || TextUtils.isEmpty(sleeping.getSleepQuality())) {
	                validate = false;
	                ToastUtil.showToast("睡眠数据不完整", 0);
	            }
	            
	        }
	    }
	    
	    return validate;   
	}
	
	@Override
	protected void onDestroy() {
	    // This empties the shared static log once the page is gone, before the base onDestroy runs.
	    currentLog.clear();
	    super.onDestroy();
	}
}
