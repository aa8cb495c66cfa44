/*
 * Shows one day's weight entries for a patient in a list and posts them back to the server. On
 * creation, the intent's patient name, id and date fill the fields. The title bar gets a save
 * action, and the weights list is bound to the adapter before loadWeights fills it from the
 * server. Tapping save runs validateWeight on the first entry, then saveWeight. The save reply
 * comes back to onParseHttpResponse because this activity is passed as the listener.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.BodyWeightAdapter;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteWeight;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 体重编辑记录页面
 */
@Deprecated
public class NewLogWeightActivity extends BaseActivity implements View.OnClickListener{


	private TextView titleRightView; //保存按钮
	private String date; //日期
	private String patientName;
	private String patientId;
	private ListView listView;
	
	/**
	 * loadWeights refills this list in place with clear and addAll and then calls
	 * notifyDataSetChanged, so the list handed to the adapter in initData stays the one being
	 * changed.
	 */
	private List<WriteWeight> weights;
	private WriteWeight currentWeight;
	private BodyWeightAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_log_weight);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.lv_log_list);
		
	}
	
	private void initData() {
        patientName = getIntent().getStringExtra("patientName");
        patientId = getIntent().getStringExtra("patientId");
        date = getIntent().getStringExtra("date");
        initTitleBar();
        
        // The list and adapter must exist before loadWeights runs, because its callback clears the
        // list and notifies the adapter.
        weights = new ArrayList<>();
        adapter = new BodyWeightAdapter(this, weights);
        listView.setAdapter(adapter);
        
        loadWeights();
	}
	
	private void initTitleBar() {
		setBackButtonVisible(true);
		setTitleText("编辑体重");
		titleRightView = (TextView) findViewById(R.id.tv_title_bar_right);
		titleRightView.setVisibility(View.VISIBLE);
		titleRightView.setText("保存");
		titleRightView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_right:
                if(validateWeight()) {
                    saveWeight();
                }

                break;
            default:
                break;
        }		
	}

	/*
	 * 加载保存在服务器上的该选定日期的体重
	 */
	private void loadWeights() {
	    // The day is sent here as DateUtil.formatDate text, while saveWeight sends the same date
	    // as a millisecond timestamp string.
	    String params = DateUtil.formatDate(date);
	      
        Map<String, Object> preParams = new HashMap<String, Object>();
        preParams.put("patientId", patientId);
        preParams.put("date", params);
        preParams.put("HealthParam", "4");//查询体重
        sendLegacyRequestWithLoading("/api/health_note/getDayParamList", preParams,
                new HttpParseListener() {

                    @Override
                    public void onParseHttpResponse(String result) {
                        HttpRequestResponse response = new Gson().fromJson(
                                result,
                                new TypeToken<HttpRequestResponse>() {
                                }.getType());
                        
                        // On a failed result or null data the list is left as it was, which is
                        // empty on the first load.
                        if (response.result && response.data != null) {                            
                            JsonArray array = response.data.getAsJsonArray();                            
                            List<WriteWeight> loadWeights = new Gson().fromJson(array, 
                                    new TypeToken<List<WriteWeight>>() {}.getType());
                            
                            weights.clear();                            
                            weights.addAll(loadWeights);
                            // A day with no saved weight still gets one blank entry, so the list
                            // has a row to type into and validateWeight has an element 0 to check.
                            if (weights.isEmpty()) {
                                WriteWeight emptyWeight = new WriteWeight();
                                emptyWeight.setBodyWeight("");
                                emptyWeight.setTime("");                                
                                weights.add(emptyWeight);
                            }
                            adapter.notifyDataSetChanged();  
                        }
                    }
                }, false);	    
	}

    private void saveWeight() {        
        // Example: a date later than now gives a timestamp above currentTimeMillis, so a toast is
        // shown and nothing is sent.
        long time = DateUtil.toTimestamp(date);
        if (time > System.currentTimeMillis()) {
            ToastUtil.showToast("请选择当前时间以前的时间");
            return;
        }
                
        // The whole list is sent as JSON, not only the first entry that validateWeight checked.
        String weightStr = new Gson().toJson(weights);
        Map<String, Object> preParams = new HashMap<String, Object>();               
        preParams.put("patientId", patientId);
        preParams.put("patientName", patientName);
        preParams.put("HealthParam", "4"); //设置保存的体征项：体重
        preParams.put("date", time + "");       
        preParams.put("jsonStr", weightStr);

        sendLegacyRequestWithLoadingDialog("/api/health_note/addHealthNote",
                preParams, this);
    }

    @Override
    public void onParseHttpResponse(String res) {
        super.onParseHttpResponse(res);

        // requestSucceeded and responseData are inherited fields read after the base handling. The
        // page closes only when both show success; otherwise it stays open so the user can try
        // again.
        if (requestSucceeded) {
            if (responseData != null) {
                ToastUtil.showToast("提交成功", 1);
                finish();
            }
        }
    }
    
	/**
	 * Only element 0 is checked. It must have both a weight and a time, and the weight must parse
	 * as a float from 20 to 200 inclusive. Example: "19.5" and "abc" each show a toast and return
	 * false, while "200" passes. A null or empty list checks nothing and returns true.
	 */
	private Boolean validateWeight() {

	    Boolean validate = true;
	      if (weights != null && weights.size() > 0) {
	            currentWeight = weights.get(0);
	            if (TextUtils.isEmpty(currentWeight.getBodyWeight()) || TextUtils.isEmpty(currentWeight.getTime())) {
	            	validate = false;
	            	ToastUtil.showToast("体重数据不完整", 0);
                    return validate;
	            }
	            else {
	           // 体重最小值20kg，最大200kg
		            Float bodyWeight;
		            try {
		                bodyWeight = Float.parseFloat(currentWeight.getBodyWeight());
		            } catch (NumberFormatException e) {
		                ToastUtil.showToast("请输入正确的体重值！", 0);
		                return false;
		            }
		            if (bodyWeight < 20 || bodyWeight > 200) {
		                validate = false;
		                ToastUtil.showToast("请输入正确的体重值！", 0);
		                return validate;
		            }	                
	            }

	    }
	    
	    return validate;   
	}

}
