/*
 * Records sleep quality as a five-star choice and sleep duration on a seek bar from 0 to 12, both
 * stored in the first sleep entry of the current log. After bindViews finds the views and
 * registers this fragment as the click and seek bar listener, loadSleep fills the views from that
 * entry or appends a new one. Taps on the five layouts go through onClick to selectQuality, and
 * seek bar moves go through onProgressChanged. Both write into entry 0 and set the sleep list back
 * on the log, so that entry must exist before either runs.
 */
package com.rendaro.nethospital.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.healthlog.WriteLogActivity;
import com.rendaro.nethospital.data.WriteLog;

import java.util.ArrayList;
import java.util.List;

public class LogSleepFrament extends BaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Tap targets for quality levels 1 to 5; onClick maps them to indices 0 to 4.
	 */
	private LinearLayout sleepLayout1, sleepLayout2, sleepLayout3,
			sleepLayout4, sleepLayout5;
	/**
	 * Star icons matching the five layouts; exactly one shows the selected drawable after a valid
	 * selectQuality call.
	 */
	private ImageView sleepIcon1,sleepIcon2,sleepIcon3,sleepIcon4,sleepIcon5;

	private TextView durationText;
	private SeekBar durationSeekBar;
	
	private WriteLog writeLog;
	private WriteLog.Sleeping currentSleeping;
	private List<WriteLog.Sleeping> sleepings = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_log_sleep, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		loadSleep();
	}
	
	private void loadSleep() {
		writeLog = WriteLogActivity.getCurrentLog();
		sleepings = writeLog.getSlp();
		if(sleepings != null && sleepings.size() > 0) {
			currentSleeping = sleepings.get(0);
			durationText.setText(currentSleeping.getSleepDuration());
			// The stored duration is parsed as a float and truncated, so "7.5" gives progress 7.
			// Because the listener is already registered, a changed progress calls
			// onProgressChanged, which replaces the shown text and the stored duration with "7".
			durationSeekBar.setProgress((int) Float.parseFloat(currentSleeping.getSleepDuration()));
			String type = currentSleeping.getSleepQuality();
			if(!TextUtils.isEmpty(type)) {
				// Stored quality codes run from 1 to 5, so code "3" selects index 2 and highlights
				// the third star.
				selectQuality(Integer.parseInt(type)-1);
			}
		} else {
			currentSleeping = writeLog.new Sleeping();
			sleepings.add(currentSleeping);
		}
		// The maximum is set after the progress, so a loaded value above 12 is first accepted and
		// then limited to 12 by setMax.
		durationSeekBar.setMax(12);
	}

	private void bindViews(View view) {
		sleepLayout1 = (LinearLayout) view.findViewById(R.id.ll_sleep1);
		sleepLayout2 = (LinearLayout) view.findViewById(R.id.ll_sleep2);
		sleepLayout3 = (LinearLayout) view.findViewById(R.id.ll_sleep3);
		sleepLayout4 = (LinearLayout) view.findViewById(R.id.ll_sleep4);
		sleepLayout5 = (LinearLayout) view.findViewById(R.id.ll_sleep5);
		
		sleepIcon1 = (ImageView) view.findViewById(R.id.iv_sleep1);
		sleepIcon2 = (ImageView) view.findViewById(R.id.iv_sleep2);
		sleepIcon3 = (ImageView) view.findViewById(R.id.iv_sleep3);
		sleepIcon4 = (ImageView) view.findViewById(R.id.iv_sleep4);
		sleepIcon5 = (ImageView) view.findViewById(R.id.iv_sleep5);

		durationText = (TextView) view.findViewById(R.id.tv_time);
		durationSeekBar = (SeekBar) view.findViewById(R.id.sb_time);
		durationSeekBar.setOnSeekBarChangeListener(this);

		sleepLayout1.setOnClickListener(this);
		sleepLayout2.setOnClickListener(this);
		sleepLayout3.setOnClickListener(this);
		sleepLayout4.setOnClickListener(this);
		sleepLayout5.setOnClickListener(this);
	}
	
	/**
	 * Highlights only the chosen star, not every star up to it, and stores type + 1 as the quality
	 * code of entry 0; a type outside 0 to 4 changes nothing.
	 */
	public void selectQuality(int type) {
		switch (type) {
			case 0:
				sleepIcon1.setImageResource(R.drawable.ico_wujiaoxing_select);
				sleepIcon2.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon3.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon4.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon5.setImageResource(R.drawable.ico_wujiaoxing);
				sleepings.get(0).setSleepQuality("1");
				writeLog.setSlp(sleepings);
				break;
			case 1:
				sleepIcon1.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon2.setImageResource(R.drawable.ico_wujiaoxing_select);
				sleepIcon3.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon4.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon5.setImageResource(R.drawable.ico_wujiaoxing);
				sleepings.get(0).setSleepQuality("2");
				writeLog.setSlp(sleepings);
				break;
			case 2:
				sleepIcon1.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon2.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon3.setImageResource(R.drawable.ico_wujiaoxing_select);
				sleepIcon4.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon5.setImageResource(R.drawable.ico_wujiaoxing);
				sleepings.get(0).setSleepQuality("3");
				writeLog.setSlp(sleepings);
				break;
			case 3:
				sleepIcon1.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon2.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon3.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon4.setImageResource(R.drawable.ico_wujiaoxing_select);
				sleepIcon5.setImageResource(R.drawable.ico_wujiaoxing);
				sleepings.get(0).setSleepQuality("4");
				writeLog.setSlp(sleepings);
				break;
			case 4:
				sleepIcon1.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon2.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon3.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon4.setImageResource(R.drawable.ico_wujiaoxing);
				sleepIcon5.setImageResource(R.drawable.ico_wujiaoxing_select);
				sleepings.get(0).setSleepQuality("5");
				writeLog.setSlp(sleepings);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_sleep1:
				selectQuality(0);
				break;
			case R.id.ll_sleep2:
				selectQuality(1);
				break;
			case R.id.ll_sleep3:
				selectQuality(2);
				break;
			case R.id.ll_sleep4:
				selectQuality(3);
				break;
			case R.id.ll_sleep5:
				selectQuality(4);
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
		// Fires for user drags and for setProgress calls in loadSleep that change the value, so
		// both paths store the whole-number duration as text.
		durationText.setText(""+i);
		// The size check skips the write when the sleep list has no entries.
		if(sleepings.size() > 0) {
			sleepings.get(0).setSleepDuration(""+i);
			writeLog.setSlp(sleepings);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
