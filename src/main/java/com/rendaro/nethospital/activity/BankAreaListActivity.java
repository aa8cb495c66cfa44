/*
 * Lets the user pick a bank branch in two steps: areas on the left, fetched for the bank and
 * "type" passed in, and the banks of the selected area on the right. Tapping a bank opens
 * BankListActivity for a result with that bank; a BranchBank it returns is handed straight back to
 * this screen's caller, and the screen closes. Both lists are shared with their adapters and are
 * changed in place, then the adapters are notified.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.LeftListAdapter;
import com.rendaro.nethospital.adapter.RightListAdapter;
import com.rendaro.nethospital.model.Bank;
import com.rendaro.nethospital.model.BranchBank;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankAreaListActivity extends BaseActivity {

    /**
     * The adapters hold these same list objects, so the lists are final and only cleared or
     * appended, never replaced.
     */
    private final List<BankArea> areaList = new ArrayList<>();
    private final List<Bank> bankList = new ArrayList<>();

    private Bank bank;
    ListView leftList = null;
    ListView rightList = null;
    LeftListAdapter areaAdapter = null;
    RightListAdapter bankAdapter = null;

    @Override
    protected void initViews() {
        setBackButtonVisible(true);

        leftList = (ListView) findViewById(R.id.lv_hdl_left);
        rightList = (ListView) findViewById(R.id.lv_hdl_right);

        areaAdapter = new LeftListAdapter<>(this, areaList);
        leftList.setAdapter(areaAdapter);
        bankAdapter = new RightListAdapter<>(this, bankList);
        rightList.setAdapter(bankAdapter);

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectArea(position);
            }
        });

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // BankListActivity reads this Bank from its "data" extra.
                Bank bank = bankList.get(position);

                Intent intent = new Intent(BankAreaListActivity.this, BankListActivity.class);
                intent.putExtra("data", bank);
                // Request code 100 is the one onActivityResult matches.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist when initViews looks them up.
        setContentView(R.layout.activity_bank_area);

        super.onCreate(savedInstanceState);

        // A missing extra gives an empty Bank, so loadAreas can still read its bank type.
        bank = (Bank) getIntent().getSerializableExtra("data");
        if (bank == null) {
            bank = new Bank();
        }

        setTitleText("开户区域");

        // The reply comes to onParseHttpResponse, which fills the area list and selects the first
        // area.
        loadAreas();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result carrying a BranchBank is forwarded; a cancel or a missing branch keeps
        // this screen open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            final BranchBank branchBank = (BranchBank) data.getSerializableExtra("data");
            if (branchBank != null) {
                Intent intent = new Intent();
                intent.putExtra("data", branchBank);
                setResult(RESULT_OK, intent);

                finish();
            }
        }
    }

    private void loadAreas() {
        Map<String, Object> map = new HashMap<>();
        // The "type" extra is passed on as given, null included.
        map.put("type", getIntent().getStringExtra("type"));
        map.put("banktype", bank.getBanktype());
        sendLegacyRequestWithLoadingDialog("/api/index_app/getArea", map, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);

        if (requestSucceeded) {
            List<BankArea> areas = new BaseRequest().parseElement(responseData, new TypeToken<List<BankArea>>() {}.getType());
            // A failed request or a null or empty area list leaves both lists as they are;
            // otherwise the areas are appended and the first one is selected.
            if (areas != null && !areas.isEmpty()) {
                areaList.addAll(areas);

                areaAdapter.notifyDataSetChanged();

                selectArea(0);
            }
        }
    }

    /**
     * Marks the area in the left adapter and replaces the right list with that area's banks;
     * position must lie within areaList.
     */
    private void selectArea(int position) {
        areaAdapter.setSelectedPosition(position);
        areaAdapter.notifyDataSetChanged();

        bankList.clear();
        // getList never returns null, so an area without banks shows an empty right list.
        bankList.addAll(areaList.get(position).getList());
        LogUtil.logWarning(areaList.get(position).getName() + " right count is " + bankList.size());
        bankAdapter.notifyDataSetChanged();
    }

    /**
     * Holds one area as parsed from the reply; toString returns its name, null when unset.
     */
    private class BankArea extends BaseModel {

        private String areaId;
        private String banktype;
        private String name;
        private List<Bank> list;

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getBanktype() {
            return banktype;
        }

        public void setBanktype(String banktype) {
            this.banktype = banktype;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @NonNull
        public List<Bank> getList() {
            // Creates and stores an empty list on first use, so later calls return that same list.
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

        public void setList(List<Bank> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return getName();
        }
    }

}
