/*
 * Lets the user pick a delivery region in three steps: province, city, then district. onCreate
 * requests the top-level list, and the activity's own onParseHttpResponse handles that first
 * response. Each tap on a province or city appends its name to the address label, advances the
 * level and requests the children with that region's id as parentId. A tap at the last level
 * returns "areaText" and "regionId" with RESULT_OK and finishes. A failed child load steps the
 * level back, and the loading flag blocks taps while a request is in flight.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.ThreeAreaAdapter;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.ThreeArea;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaChooseActivity extends BaseActivity {

    private TextView selectedAddressView;

    private ListView listView;

    private ThreeAreaAdapter adapter;

    /**
     * Each tap goes one level deeper; a failed load steps the level back.
     */
    private AreaLevel level = AreaLevel.province;

    /**
     * Taps are ignored while a child level loads. The flag is set in loadAreas and cleared when
     * the response arrives.
     */
    private boolean loading;

    public enum AreaLevel {
        province, city, area
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_areachoose);
        super.onCreate(savedInstanceState);
        // The first request passes this activity as the listener, so its response goes to the
        // onParseHttpResponse override at the end of the class rather than to loadAreas' callback.
        loadInitialAreas();
    }

    /**
     * Holds the list currently shown. The district tap reads regionId from it by position, so it
     * has to match what the adapter displays.
     */
    private List<ThreeArea> areas = new ArrayList<>();

    private void loadInitialAreas() {
        loadProvinces();
    }

    private void loadProvinces() {
        Map<String, Object> params = new HashMap<>();
        sendLegacyRequestWithLoadingDialog("/api/index_app/getDeliveryArea",
                params,
                this);
    }

    private void loadAreas(String provinceCode) {
        // Set before the request so that taps are ignored until the response. Both the success and
        // failure branches clear it.
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("parentId", provinceCode);
        sendLegacyRequestWithLoadingDialog("/api/index_app/getDeliveryArea", params,
                new HttpParseListener() {

                    @Override
                    public void onParseHttpResponse(String originResponse) {
                        dismissLoading();
                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse r = baseRequest.parseResponse(originResponse);
                        if (r.result) {
                            loading = false;
                            Type type = new TypeToken<List<ThreeArea>>() {
                            }.getType();
                            // Replaces the current list with the children just loaded. Unlike the
                            // first load, an empty list is still passed to showAreas.
                            areas = (List<ThreeArea>) baseRequest.parseElement(r.data, type);
                            if (areas != null) {
                                showAreas(areas);
                            }
                        } else {
                            loading = false;
                            // The label is trimmed only at district level, by cutting at the last
                            // space: "A B" becomes "A", removing the city name. If there is no
                            // space, Math.max turns -1 into 0 and the label becomes empty.
                            if (level == AreaLevel.area) {
                                String shown = selectedAddressView.getText().toString();
                                selectedAddressView.setText(shown.substring(0, Math.max(0, shown.lastIndexOf(' '))));
                            }
                            // district falls back to city, and city or province falls back to
                            // province, so the next tap repeats the step that failed.
                            level = level == AreaLevel.area ? AreaLevel.city : AreaLevel.province;
                        }

                    }
                });
    }

    private void showAreas(List<ThreeArea> initialAreas) {
        adapter.setAreas(initialAreas);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("请选择省-市-区");
        selectedAddressView = (TextView) findViewById(R.id.lv_areachoose_address);
        listView = (ListView) findViewById(R.id.lv_areachoose);
        adapter = new ThreeAreaAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThreeArea area = (ThreeArea) parent.getItemAtPosition(position);
                if (!loading) {
                    switch (level) {
                        case province:
                            selectedAddressView.setVisibility(View.VISIBLE);
                            selectedAddressView.setText(area.getRegionName());
                            level = AreaLevel.city;
                            // The numeric region id is turned into a string by concatenating an
                            // empty string.
                            loadAreas(area.getRegionId() + "");
                            break;
                        case city:
                            selectedAddressView.setText(selectedAddressView.getText() + " "
                                    + area.getRegionName());
                            level = AreaLevel.area;
                            loadAreas(area.getRegionId() + "");
                            break;
                        case area:
                            // The final label joins province, city and district with single
                            // spaces; the same text is returned as "areaText".
                            String areaTxt = selectedAddressView.getText() + " " + area.getRegionName();
                            selectedAddressView.setText(areaTxt);
                            Intent data = new Intent();
                            data.putExtra("areaText", areaTxt);
                            data.putExtra("regionId", areas.get(position).getRegionId());
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }


    @Override
    public void onParseHttpResponse(String originResponse) {
        super.onParseHttpResponse(originResponse);
        // requestSucceeded and responseData are filled in by the super call. A missing or empty
        // province list leaves the adapter as it was.
        if (requestSucceeded && responseData != null) {
            areas = (List<ThreeArea>) new BaseRequest().parseElement(responseData, new TypeToken<List<ThreeArea>>() {
            }.getType());
            if (areas != null && areas.size() > 0) {
                showAreas(areas);
            }
        }

    }
}
