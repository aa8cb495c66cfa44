/*
 * Lists the heart rate entries of the current log from WriteLogActivity through a HeartRateAdapter
 * on one list view. When the log's heart rate list has no entries, one blank HeartRate is appended
 * so a row can be filled in.
 */
package com.rendaro.nethospital.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.healthlog.WriteLogActivity;
import com.rendaro.nethospital.adapter.HeartRateAdapter;
import com.rendaro.nethospital.data.WriteLog;

import java.util.List;

public class LogHeartRateFragment extends BaseFragment {
	private ListView listView;
	private List<WriteLog.HeartRate> heartRates;
	private WriteLog writeLog;
	private HeartRateAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the blood pressure layout, which supplies the lv_log_list view.
		return inflater.inflate(R.layout.fragment_log_bloodpressure, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		loadHeartRates();
	}
	
	private void loadHeartRates() {
		writeLog = WriteLogActivity.getCurrentLog();
		
		adapter = new HeartRateAdapter(getActivity(), writeLog.getHr());
		if(writeLog.getHr() != null && writeLog.getHr().size()>0) {
			listView.setAdapter(adapter);
		} else {
			heartRates = writeLog.getHr();
			listView.setAdapter(adapter);
			WriteLog.HeartRate h = writeLog.new HeartRate();
			heartRates.add(h);
		}
		
		// Called after the optional append in both branches so the list view redraws with the
		// current entries.
		adapter.notifyDataSetChanged();
	}
	
	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.lv_log_list);
	}
}
