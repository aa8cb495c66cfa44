/*
 * Loads doctor filter groups from the server, shows them in a list with an option preselected in
 * each group, and returns the chosen options to the caller. onCreate reads the "from" extra, then
 * initAdapter binds an empty list and calls loadFilters. The response replaces the list contents,
 * restoreSelection marks options from the "filters" bundle passed in, and the adapter redraws. The
 * commit button packs each group's selected option into a Bundle keyed by group key and returns it
 * with RESULT_OK. That Bundle has the same key-to-option shape that restoreSelection reads.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.FindDoctorFilterAdapter;
import com.rendaro.nethospital.data.FindDoctorFilter;
import com.rendaro.nethospital.data.FindDoctorFilterSubItem;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生筛选
 *
 */
public class FindDoctorFilterActivity extends BaseActivity implements View.OnClickListener {

    private int fromSource;
    private ListView listView;

    private List<FindDoctorFilter> filters;
    private FindDoctorFilterAdapter filterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_finddoctor_filter);
        super.onCreate(savedInstanceState);

        // Read before initAdapter because loadFilters uses it to choose teamFlag.
        fromSource = getIntent().getIntExtra("from", 0);

        initAdapter();
    }

    private void initAdapter() {
        filters = new ArrayList<FindDoctorFilter>();
        filterAdapter = new FindDoctorFilterAdapter(filters, this);
        listView.setAdapter(filterAdapter);
        loadFilters();
    }

    /**
     * For each group, looks up the group's key in the "filters" bundle and selects the sub-item
     * whose key equals that value. With no bundle, no value for the key, or no matching sub-item,
     * the group's first sub-item is selected instead. Example: a group saved as "b", with sub-item
     * keys "a", "b" and "c", gets its second item selected; a group saved as "z" gets its first.
     */
    private void restoreSelection(){
        if(filters != null){
            Bundle b = getIntent().getBundleExtra("filters");
            for(FindDoctorFilter i : filters){
                if(i == null){
                    continue;
                }
                if(b == null){
                    selectDefault(i);
                    continue;
                }
                String selected = b.getString(i.getKey());
                if(TextUtils.isEmpty(selected)){
                    selectDefault(i);
                    continue;
                }
                // Stays true when no sub-item key equals the saved value, which sends the group to
                // its first option below.
                boolean matched = true;
                for(FindDoctorFilterSubItem j : i.getValue()){
                    if(TextUtils.equals(selected, j.getKey())){
                        j.setSelected(true);
                        matched = false;
                        break;
                    }
                }
                if(matched) {
                    selectDefault(i);
                }
            }
        }
    }

    /**
     * Selects the first sub-item. A null group, an empty sub-item list or a null first entry
     * leaves everything unselected.
     */
    private void selectDefault(FindDoctorFilter f){
        if(f == null){
            return;
        }
        List<FindDoctorFilterSubItem> items = f.getValue();
        if(!CommonUtils.isNotEmpty(items)){
            return;
        }
        FindDoctorFilterSubItem i = items.get(0);
        if(i != null){
            i.setSelected(true);
        }
    }

    private void loadFilters() {
        Map<String, Object> params = new HashMap<String, Object>();

        // A "from" value of 1004 sends teamFlag "1"; any other value, including the default 0,
        // sends "0".
        if (1004 == fromSource) {
            params.put("teamFlag", "1");
        } else {
            params.put("teamFlag", "0");
        }
        sendLegacyRequestWithLoadingDialog("/api/common/searchDoctorFilterData", params,
				new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();

                HttpRequestResponse r = (new BaseRequest()).parseResponse(response);
                if (r.result) {
                    if (r.data != null) {
                        List<FindDoctorFilter> fs = new BaseRequest().parseElement(r.data,
                                new TypeToken<List<FindDoctorFilter>>() {
                                }.getType());
                        // A null or empty list shows a reload page whose click repeats the
                        // request. A false result or missing data shows nothing and leaves the
                        // list empty.
                        if(CommonUtils.isNullOrEmpty(fs)){
                            showReloadPage(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadFilters();
                                }
                            });
                        }else{
                            // Contents are replaced in place because the adapter holds this same
                            // list object.
                            filters.clear();
                            filters.addAll(fs);

                            //本函数要放在合并数据之后调用
                            restoreSelection();

                            filterAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleText("筛选");
        setBackButtonVisible(true);
        listView = (ListView) findViewById(R.id.lv_finddoctor_filter);
        findViewById(R.id.tv_finddoctor_filter_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_finddoctor_filter_commit:
                commitFilters();
                break;
        }
    }

    private void commitFilters(){
        Bundle b = new  Bundle();
        for(FindDoctorFilter i : filters){
            if(i == null || i.getValue() == null){
                continue;
            }
            String key = i.getKey();
            String value = "";
            // Only the first selected sub-item counts. Groups with none selected, or whose
            // selected key is empty, are left out of the bundle.
            for(FindDoctorFilterSubItem j : i.getValue()){
                if(!j.isSelected()){
                    continue;
                }
                value = j.getKey();
                break;
            }
            if(!TextUtils.isEmpty(value)){
                b.putString(key, value);
            }
        }
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
