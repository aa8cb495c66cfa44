/*
 * Lets the user pick a country and its calling code, and hands the choice back to the caller as an
 * activity result. On create it asks the server for the country list and starts CountryCodeLoader
 * on a separate thread. The server reply is a JSON object whose keys start with a group letter and
 * whose values are lists of "name,code" strings. parseCountryMap and parseCountries turn that
 * reply into letter-to-countries groups for CountryListView. Typing in the search box filters the
 * view, and tapping a country returns it with RESULT_OK and closes the page.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.loader.CountryCodeLoader;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.view.CountryListView;
import com.rendaro.nethospital.view.CountryListEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectCountryActivity extends BaseActivity implements TextWatcher,
        CountryListEvents.ItemClickListener {

    private CountryListView countryListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views initViews looks up already
        // exist.
        setContentView(R.layout.activity_select_country);
        super.onCreate(savedInstanceState);
        requestCountryCodes();//获取国家列表
        preloadCountryData();//预加载国家数据
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("选择国家");
        EditText et_select_country_search = (EditText) findViewById(R.id.et_select_country_search);
        countryListView = (CountryListView) findViewById(R.id.lv_select_country_list);
        et_select_country_search.addTextChangedListener(this);
        countryListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void requestCountryCodes() {
        Map<String, Object> arg = new HashMap<>();
        // The request has no parameters, and this activity is the listener, so the reply comes
        // back through onParseHttpResponse below.
        sendLegacyRequestWithLoadingDialog("/api/common/getCountryPhoneCode", arg, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        // Runs after the base handler and reads its requestSucceeded and responseData. A failed
        // reply, a non-object body or an empty parsed map leaves the list view as it was.
        if (requestSucceeded && responseData.isJsonObject()) {
            LinkedHashMap<Character, ArrayList<Country>> countryMap = parseCountryMap(responseData
                    .getAsJsonObject());
            if (countryMap != null && !countryMap.isEmpty()) {
                countryListView.setCountries(this, countryMap);
            }
        }
    }

    private LinkedHashMap<Character, ArrayList<Country>> parseCountryMap(JsonObject json) {
        // LinkedHashMap keeps the letter groups in the order the server sent the keys.
        LinkedHashMap<Character, ArrayList<Country>> countryMap = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String key = entry.getKey();
            // An empty key is skipped, because key.charAt(0) below would throw on it.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            ArrayList<String> codeList = (ArrayList<String>) new BaseRequest().parseElement(entry.getValue(),
                    new TypeToken<ArrayList>() {
                    }.getType());
            if (codeList != null) {
                ArrayList<Country> countryList = parseCountries(codeList);
                // A group whose strings all fail to parse is dropped, so it adds no empty letter
                // header.
                if (countryList != null && !countryList.isEmpty()) {
                    // Groups are keyed by the uppercased first character, so keys "a" and "A" both
                    // map to 'A', and the later list replaces the earlier one.
                    countryMap.put(Character.toUpperCase(key.charAt(0)),
                            countryList);
                }
            }
        }
        return countryMap;
    }

    public ArrayList<Country> parseCountries(ArrayList<String> jsonArray) {
        ArrayList<Country> mlist = new ArrayList<>();
        for (String str : jsonArray) {
            if (str == null) {
                continue;
            }
            // For example, "Name,+1" gives name "Name" and code "+1", and any parts after the
            // second are ignored. "Name," gives only one part, because split drops trailing empty
            // strings, so that entry is skipped.
            String[] temStr = str.split(",");
            if (temStr.length < 2) {
                continue;
            }
            Country country = new Country();
            country.setCountryName(temStr[0]);
            country.setCountryCallingCode(temStr[1]);
            mlist.add(country);
        }

        return mlist;
    }

    private void preloadCountryData() {
        // 异步解析国家数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                CountryCodeLoader.loadCountryCodes(MyApplication.getAppContext());
            }
        }).start();
    }

    @Override
    public void onItemClick(CountryListEvents parent, View view, int groupPos, int childPos) {
        // A negative child position is ignored, so only taps that resolve to a child item return a
        // result.
        if (childPos >= 0) {
            Country country = countryListView.getCountry(groupPos, childPos);
            if (country != null) {
                Intent intent = new Intent();
                intent.putExtra("country", country);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The query is lower-cased on every keystroke before filtering, and an empty box passes an
        // empty string.
        countryListView.filter(s.toString().toLowerCase());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
