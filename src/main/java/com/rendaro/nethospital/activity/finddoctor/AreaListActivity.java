/*
 * Two-pane picker for a region: the left list shows provinces loaded from /api/index_app/getArea,
 * and tapping a province fills the right list with that province's child areas. onCreate sends the
 * province request. onParseHttpResponse stores the parsed provinces and calls loadCities for the
 * first one, which refills the shared cities list and posts a message so refreshHandler redraws
 * both lists. Picking a city either returns that Area to the caller, or, when fromTeam is false,
 * opens HospitalListActivity and passes back the Hospital it returns. Results go back under the
 * "data" extra with RESULT_OK.
 */
package com.rendaro.nethospital.activity.finddoctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.LeftListAdapter;
import com.rendaro.nethospital.adapter.RightListAdapter;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.data.Hospital;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class AreaListActivity extends BaseActivity {
    private static final String TAG = AreaListActivity.class.getName();
    private Button titleRightButton;
    /**
     * Defaults to true, so a caller that sends no "fromteam" extra gets the chosen city Area back
     * directly instead of going on to the hospital step.
     */
    private Boolean fromTeam = true;

    List<Area> provinces = new ArrayList<Area>();
    /**
     * One list object is kept for the whole life of the activity: loadCities clears and refills it
     * in place, and the city adapter is built on it, so both work on the same contents.
     */
    List<Area> cities = new ArrayList<Area>();

    ListView provinceListView = null;
    ListView cityListView = null;

    LeftListAdapter provinceAdapter = null;
    RightListAdapter cityAdapter = null;

    /**
     * Created on the thread that builds the activity, so the messages loadCities sends are handled
     * there on a later pass of the message loop. The handler gives the refilled cities to the city
     * adapter and redraws both lists, so the province highlight and the city list change together.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {

            cityAdapter.setData(cities);
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();

        }
    };

    @Override
    protected void initViews() {

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleRightButton = (Button) findViewById(R.id.btn_title_bar_right);
        titleRightButton.setText("全部地区");
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An Area with an empty id and the generic name stands for no particular region.
                Area area = new Area();
                area.setId("");
                area.setName("地区");
                returnArea(area);
            }
        });

        provinceListView = (ListView) findViewById(R.id.lv_hdl_left);
        cityListView = (ListView) findViewById(R.id.lv_hdl_right);
        provinceAdapter = new LeftListAdapter<Area>(this, provinces);
        provinceListView.setAdapter(provinceAdapter);
        cityAdapter = new RightListAdapter<Area>(this, cities);
        cityListView.setAdapter(cityAdapter);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The highlight is set before loading so that the redraw loadCities schedules
                // already shows the new selection.
                provinceAdapter.setSelectedPosition(index);
                loadCities(index);
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // fromTeam decides whether a city ends the picker or leads to a hospital list; the
                // hospital branch finishes later in onActivityResult.
                if (fromTeam) {
                    Area area = cities.get(index);
                    returnArea(area);
                } else {
                    Area area = cities.get(index);
                    Intent intent = new Intent(AreaListActivity.this, HospitalListActivity.class);
                    intent.putExtra("data", area);
                    startActivityForResult(intent, 0);
                }
            }
        });

    }

    private void returnArea(Area area) {
        Intent intent = new Intent();
        intent.putExtra("data", area);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_arealist);
        super.onCreate(savedInstanceState);

        // The extra is read only when present, so an absent extra keeps the true default instead
        // of getBooleanExtra's false.
        if (getIntent().hasExtra("fromteam")) {
            fromTeam = getIntent().getBooleanExtra("fromteam", false);
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText("选择区域");
        loadProvinces();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries a Hospital is passed back; a cancelled hospital screen leaves
        // this picker open for another choice.
        if (resultCode == RESULT_OK) {
            Hospital hospital = (Hospital) data.getSerializableExtra("data");
            if (hospital != null) {
                Intent intent = new Intent();
                intent.putExtra("data", hospital);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    private void loadProvinces() {
        sendLegacyRequestWithLoadingDialog("/api/index_app/getArea", null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onParseHttpResponse(String responseBody) {
        super.onParseHttpResponse(responseBody);
        dismissLoading();
        if (requestSucceeded) {
            if (responseData != null) {
                // This replaces the list object, so the adapter must be handed the new list
                // through setData below; if responseData is null the earlier list is kept.
                provinces = (List<Area>) new BaseRequest().parseElement(responseData, new TypeToken<List<Area>>() {}.getType());
            }
            provinceAdapter.setData(provinces);
            // The first province is preselected and its cities are loaded, so the right pane
            // matches the highlight.
            provinceAdapter.setSelectedPosition(0);
            if (provinces != null && !provinces.isEmpty()) {
                loadCities(0);
            }
            provinceAdapter.notifyDataSetChanged();
        }
    }

    private void loadCities(int index) {
        // The list is cleared and refilled rather than replaced, so cityAdapter keeps pointing at
        // the same list.
        cities.clear();
        cities.addAll(provinces.get(index).getList());
        Message m = refreshHandler.obtainMessage();
        refreshHandler.sendMessage(m);
        dismissLoading();
    }
}
