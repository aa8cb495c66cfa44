/*
 * Edits eight blood glucose readings of the current log, kept as four entries with a before and an
 * after value each, tied to the breakfast, lunch, dinner and sleep field pairs. After the view is
 * created, bindViews finds the eight fields and loadBloodGlucoses fills them from the log's list
 * or builds a fresh four-entry list; only then are the text watchers attached. Each watcher writes
 * the edited text into the entry at its fixed position and sets the whole list back on the log, so
 * the log holds the typed values after every change.
 */
package com.rendaro.nethospital.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.healthlog.WriteLogActivity;
import com.rendaro.nethospital.data.WriteLog;

import java.util.ArrayList;
import java.util.List;

public class LogBloodGlucoseFragment extends BaseFragment {
	private EditText breakfastBefore;
	private EditText breakfastAfter;
	private EditText lunchBefore;
	private EditText lunchAfter;
	private EditText dinnerBefore;
	private EditText dinnerAfter;
	private EditText sleepBefore;
	private EditText sleepAfter;
	
	private WriteLog writeLog;
	/**
	 * Replaced in loadBloodGlucoses by the log's list or by a new one, so the watchers write into
	 * whichever list that step chose.
	 */
	private List<WriteLog.BloodGlucose> bloodGlucoses = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_log_bloodglucose, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		loadBloodGlucoses();
	}
	
	/**
	 * Entries past index 3 are never shown, and a list with one to three entries fills only the
	 * pairs whose time codes it holds.
	 */
	private void loadBloodGlucoses() {
		writeLog = WriteLogActivity.getCurrentLog();
		bloodGlucoses = writeLog.getBg();
		// A null or empty glucose list falls through to building four blank entries.
		if(bloodGlucoses != null && bloodGlucoses.size()>0) {
			showReadings(0, bloodGlucoses.get(0).getBeforeDinnerBG(), bloodGlucoses.get(0).getAfterDinnerBG());
			if(bloodGlucoses.size()>1) {
				showReadings(1, bloodGlucoses.get(1).getBeforeDinnerBG(), bloodGlucoses.get(1).getAfterDinnerBG());
			}
			if(bloodGlucoses.size()>2) {
				showReadings(2, bloodGlucoses.get(2).getBeforeDinnerBG(), bloodGlucoses.get(2).getAfterDinnerBG());
			}
			if(bloodGlucoses.size()>3) {
				showReadings(3, bloodGlucoses.get(3).getBeforeDinnerBG(), bloodGlucoses.get(3).getAfterDinnerBG());
			}
		} else {
			// A new list is built instead of adding to the log's list, and it reaches the log only
			// when a watcher calls setBg after the first edit.
			bloodGlucoses = new ArrayList<>();
			
			WriteLog.BloodGlucose bloodGlucose = writeLog.new BloodGlucose();
			bloodGlucose.setAfterDinnerBG("");
			bloodGlucose.setBeforeDinnerBG("");
			// Time codes 1 to 4 are what showReadings and the watchers use to tie an entry to
			// breakfast, lunch, dinner and sleep.
			bloodGlucose.setTime("1");
			WriteLog.BloodGlucose bloodGlucose2 = writeLog.new BloodGlucose();
			bloodGlucose2.setAfterDinnerBG("");
			bloodGlucose2.setBeforeDinnerBG("");
			bloodGlucose2.setTime("2");
			WriteLog.BloodGlucose bloodGlucose3 = writeLog.new BloodGlucose();
			bloodGlucose3.setAfterDinnerBG("");
			bloodGlucose3.setBeforeDinnerBG("");
			bloodGlucose3.setTime("3");
			WriteLog.BloodGlucose bloodGlucose4 = writeLog.new BloodGlucose();
			bloodGlucose4.setAfterDinnerBG("");
			bloodGlucose4.setBeforeDinnerBG("");
			bloodGlucose4.setTime("4");
			
			bloodGlucoses.add(bloodGlucose);
			bloodGlucoses.add(bloodGlucose2);
			bloodGlucoses.add(bloodGlucose3);
			bloodGlucoses.add(bloodGlucose4);
		}
		// Watchers are attached after the fields are filled, so the setText calls in showReadings
		// do not write back into the list.
		bindWatchers();
	}
	
	/**
	 * Picks the field pair from the time code of the entry at index type, not from type itself.
	 * For example, if entry 0 carries time "3", its readings land in the dinner fields, while a
	 * code outside 1 to 4 shows nothing.
	 */
	private void showReadings(int type, String before, String after) {
		if(bloodGlucoses.get(type).getTime().equals("1")) {
			// An empty reading or the text "0.0" clears the field instead of showing a zero.
			if(!TextUtils.isEmpty(before) && !before.equals("0.0")) {
				breakfastBefore.setText(before);
			} else {
				breakfastBefore.setText("");
			}
			
			if(!TextUtils.isEmpty(after) && !after.equals("0.0")) {
				breakfastAfter.setText(after);
			} else {
				breakfastAfter.setText("");
			}
		}
		
		if(bloodGlucoses.get(type).getTime().equals("2")) {
			if(!TextUtils.isEmpty(before) && !before.equals("0.0")) {
				lunchBefore.setText(before);
			} else {
				lunchBefore.setText("");
			}
			
			if(!TextUtils.isEmpty(after) && !after.equals("0.0")) {
				lunchAfter.setText(after);
			} else {
				lunchAfter.setText("");
			}
		}
		
		if(bloodGlucoses.get(type).getTime().equals("3")) {
			if(!TextUtils.isEmpty(before) && !before.equals("0.0")) {
				dinnerBefore.setText(before);
			} else {
				dinnerBefore.setText("");
			}
			
			if(!TextUtils.isEmpty(after) && !after.equals("0.0")) {
				dinnerAfter.setText(after);
			} else {
				dinnerAfter.setText("");
			}
		}
		
		if(bloodGlucoses.get(type).getTime().equals("4")) {
			if(!TextUtils.isEmpty(before) && !before.equals("0.0")) {
				sleepBefore.setText(before);
			} else {
				sleepBefore.setText("");
			}
			
			if(!TextUtils.isEmpty(after) && !after.equals("0.0")) {
				sleepAfter.setText(after);
			} else {
				sleepAfter.setText("");
			}
		}
	}
	
	/**
	 * Position is fixed per pair: index 0 is breakfast, 1 lunch, 2 dinner and 3 sleep, so this
	 * mapping must match the time codes set in loadBloodGlucoses.
	 */
	private void bindWatchers() {
		breakfastBefore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// The size check skips the write when the list has no entry at this position, as
				// with a log list of fewer than four entries.
				if(bloodGlucoses.size() > 0) {
					// Resetting the code means that after an edit the entry at index 0 carries
					// time "1", even if it was loaded with another code.
					bloodGlucoses.get(0).setTime("1");
					bloodGlucoses.get(0).setBeforeDinnerBG(editable.toString());
					// Sets the list on the log on each keystroke; the text is stored as typed,
					// with no number check.
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
		
		breakfastAfter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if(bloodGlucoses.size() > 0) {
					bloodGlucoses.get(0).setTime("1");
					bloodGlucoses.get(0).setAfterDinnerBG(editable.toString());
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
		
		lunchBefore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Lunch fields write entry 1 and need at least two entries.
				if(bloodGlucoses.size() > 1) {
					bloodGlucoses.get(1).setTime("2");
					bloodGlucoses.get(1).setBeforeDinnerBG(editable.toString());
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
		
		lunchAfter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if(bloodGlucoses.size() > 1) {
					bloodGlucoses.get(1).setTime("2");
					bloodGlucoses.get(1).setAfterDinnerBG(editable.toString());
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
		
		dinnerBefore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Dinner fields write entry 2 and need at least three entries.
				if(bloodGlucoses.size() > 2) {
					bloodGlucoses.get(2).setTime("3");
					bloodGlucoses.get(2).setBeforeDinnerBG(editable.toString());
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
		
		dinnerAfter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if(bloodGlucoses.size() > 2) {
					bloodGlucoses.get(2).setTime("3");
					bloodGlucoses.get(2).setAfterDinnerBG(editable.toString());
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
		
		sleepBefore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Sleep fields write entry 3 and need all four entries.
				if(bloodGlucoses.size() > 3) {
					bloodGlucoses.get(3).setTime("4");
					bloodGlucoses.get(3).setBeforeDinnerBG(editable.toString());
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
		
		sleepAfter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if(bloodGlucoses.size() > 3) {
					bloodGlucoses.get(3).setTime("4");
					bloodGlucoses.get(3).setAfterDinnerBG(editable.toString());
					writeLog.setBg(bloodGlucoses);
				}
			}
		});
	}
	
	/**
	 * All eight fields must be found here before loadBloodGlucoses runs, since both showReadings
	 * and bindWatchers use them.
	 */
	private void bindViews(View view) {
		breakfastBefore = (EditText) view.findViewById(R.id.et_breakfast_before);
		breakfastAfter = (EditText) view.findViewById(R.id.et_breakfast_after);
		lunchBefore = (EditText) view.findViewById(R.id.et_lunch_before);
		lunchAfter = (EditText) view.findViewById(R.id.et_lunch_after);
		dinnerBefore = (EditText) view.findViewById(R.id.et_dinner_before);
		dinnerAfter = (EditText) view.findViewById(R.id.et_dinner_after);
		sleepBefore = (EditText) view.findViewById(R.id.et_sleep_before);
		sleepAfter = (EditText) view.findViewById(R.id.et_sleep_after);
	}
}
