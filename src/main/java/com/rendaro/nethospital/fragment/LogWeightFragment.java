/*
 * Lists the body weight entries of the current log from WriteLogActivity through a
 * BodyWeightAdapter on one list view. When the log's weight list is empty, one blank BodyWeight is
 * appended so there is a row to fill in.
 */
package com.rendaro.nethospital.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.healthlog.WriteLogActivity;
import com.rendaro.nethospital.adapter.BodyWeightAdapter;
import com.rendaro.nethospital.data.WriteLog;

import java.util.List;

public class LogWeightFragment extends BaseFragment {
	private ListView listView;
	private List<WriteLog.BodyWeight> weights;
	private WriteLog writeLog;
	private BodyWeightAdapter adapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the blood pressure layout for its lv_log_list view.
		return inflater.inflate(R.layout.fragment_log_bloodpressure, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews runs first so that listView is set before loadWeights uses it.
		bindViews(view);
		loadWeights();
	}
	
	private void loadWeights() {
		writeLog = WriteLogActivity.getCurrentLog();
		adapter = new BodyWeightAdapter(getActivity(), writeLog.getBw());
		if(writeLog.getBw() != null && writeLog.getBw().size()>0) {
			listView.setAdapter(adapter);
		} else {
			weights = writeLog.getBw();
			listView.setAdapter(adapter);
			WriteLog.BodyWeight w = writeLog.new BodyWeight();
			weights.add(w);
		}
		// Runs after the possible append so the list view redraws from the adapter.
		adapter.notifyDataSetChanged();
	}
	
	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.lv_log_list);
	}
}
