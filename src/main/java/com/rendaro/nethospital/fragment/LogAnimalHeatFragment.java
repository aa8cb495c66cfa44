/*
 * Lists the body temperature entries of the log returned by WriteLogActivity.getCurrentLog()
 * through a BodyTemperatureAdapter on a single list view. Once the view exists, bindViews finds
 * that list and loadTemperatures attaches the adapter. When the log's temperature list is empty,
 * one blank entry is appended so there is a row to fill in.
 */
package com.rendaro.nethospital.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.healthlog.WriteLogActivity;
import com.rendaro.nethospital.adapter.BodyTemperatureAdapter;
import com.rendaro.nethospital.data.WriteLog;

import java.util.List;

public class LogAnimalHeatFragment extends BaseFragment {
	private ListView listView;
	private List<WriteLog.BodyTemperature> temperatures;
	private WriteLog writeLog;
	private BodyTemperatureAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the blood pressure layout; only its lv_log_list view is used here.
		return inflater.inflate(R.layout.fragment_log_bloodpressure, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews must run first because loadTemperatures sets the adapter on listView.
		bindViews(view);
		loadTemperatures();
	}
	
	private void loadTemperatures() {
		writeLog = WriteLogActivity.getCurrentLog();
		adapter = new BodyTemperatureAdapter(getActivity(), writeLog.getBt());
		if(writeLog.getBt() != null && writeLog.getBt().size()>0) {
			listView.setAdapter(adapter);
		} else {
			writeLog = WriteLogActivity.getCurrentLog();
			temperatures = writeLog.getBt();
			listView.setAdapter(adapter);
			
			WriteLog.BodyTemperature w = writeLog.new BodyTemperature();
			temperatures.add(w);
		}
		// Runs after the optional append in both branches so the list view redraws from the
		// adapter.
		adapter.notifyDataSetChanged();
	}
	
	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.lv_log_list);
	}
}
