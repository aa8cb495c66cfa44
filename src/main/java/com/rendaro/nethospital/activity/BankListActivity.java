/*
 * Shows the branches of one bank in one area and returns the tapped one to the caller as a
 * BranchBank under "data" with RESULT_OK. The server's full list is kept in allBranches, while
 * shownBranches is the filtered list the adapter displays, rebuilt by filterBranches on each edit
 * of the search box. The clear button empties the box, which through afterTextChanged hides the
 * button and shows the full list again.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.model.Bank;
import com.rendaro.nethospital.model.BranchBank;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * allBranches is only appended to; shownBranches is the very list the adapter holds, so it is
     * cleared and refilled, never replaced.
     */
    private final List<BranchBank> allBranches = new ArrayList<>();
    private final List<BranchBank> shownBranches = new ArrayList<>();

    private Bank bank;
    private EditText searchInput;
    private ImageButton clearButton;
    private PullToRefreshListView branchListView;
    private BranchAdapter branchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bank_list);

        super.onCreate(savedInstanceState);

        // A missing extra gives an empty Bank, whose area id and bank type are then sent as they
        // are.
        bank = (Bank) getIntent().getSerializableExtra("data");
        if (bank == null) {
            bank = new Bank();
        }

        // This runs after super.onCreate because it notifies branchAdapter, which initViews
        // creates.
        loadBranches();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);

        searchInput = (EditText) findViewById(R.id.et_bank_list_search);
        searchInput.addTextChangedListener(this);

        clearButton = (ImageButton) findViewById(R.id.ibtn_bank_list_clear);
        clearButton.setOnClickListener(this);

        branchListView = (PullToRefreshListView) findViewById(R.id.lv_bank_list);
        // Pull-to-refresh is turned off, so the view acts as a plain list.
        branchListView.setMode(PullToRefreshBase.Mode.DISABLED);
        branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一个是header
                final BranchBank branchBank = shownBranches.get(position - 1);

                final Intent intent = new Intent();
                intent.putExtra("data", branchBank);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        View emptyView = LayoutInflater.from(this).inflate(
                R.layout.layout_list_nodata, null);
        // Shown by the list when the adapter has no rows, such as when a search matches nothing.
        branchListView.setEmptyView(emptyView);

        branchAdapter = new BranchAdapter(this, shownBranches);
        ListView listView = branchListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(branchAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_bank_list_clear:
                searchInput.setText("");
                break;
        }
    }

    /**
     * An empty keyword shows every branch, null or invalid ones included; otherwise only non-null
     * valid branches whose name contains the keyword are kept. String.contains is case-sensitive:
     * "Road" keeps "West Road Branch" but not "west road branch".
     */
    private void filterBranches(String keyword) {
        shownBranches.clear();
        if (TextUtils.isEmpty(keyword)) {
            shownBranches.addAll(allBranches);
        } else {
            for (BranchBank branch : allBranches) {
                if (branch != null && branch.isValid()) {
                    if (branch.getSubbranchName().contains(keyword)) {
                        shownBranches.add(branch);
                    }
                }
            }
        }

        branchAdapter.notifyDataSetChanged();
    }

    private void loadBranches() {
        // The list is emptied and redrawn before the request is sent.
        shownBranches.clear();
        branchAdapter.notifyDataSetChanged();

        Map<String, Object> map = new HashMap<>();
        map.put("areaId", bank.getAreaId());
        map.put("banktype", bank.getBanktype());
        sendLegacyRequestWithLoadingDialog("/api/index_app/getBankSubbranchList", map, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);

        if (requestSucceeded) {
            // Expects the data to be a JSON object with a "subbranchList" field; any other shape
            // leaves the list empty.
            if (responseData != null && responseData.isJsonObject()) {
                JsonObject jsonBranch = responseData.getAsJsonObject();
                if (jsonBranch.has("subbranchList")) {
                    List<BranchBank> branches = new BaseRequest().parseElement(jsonBranch.get("subbranchList"), new TypeToken<List<BranchBank>>() {}.getType());
                    if (branches != null) {
                        allBranches.addAll(branches);
                        // shownBranches was emptied in loadBranches, so after this both lists hold
                        // the same branches.
                        shownBranches.addAll(allBranches);
                        branchAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Called after every reply, whether or not it succeeded.
        branchListView.j();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is visible only while the box holds text.
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        // Each edit filters the whole allBranches again, not the previous result.
        filterBranches(s.toString());
    }

    /**
     * Wraps the list it is given, here shownBranches itself, so changes to that list show after
     * notifyDataSetChanged.
     */
    private class BranchAdapter extends BaseAdapter {

        class ViewHolder {
            TextView nameText;
        }

        private Context context;
        private List<BranchBank> branches;

        public BranchAdapter(Context context, @NonNull List<BranchBank> branches) {
            this.context = context;
            this.branches = branches;
        }

        @Override
        public int getCount() {
            return branches.size();
        }

        public BranchBank getBranch(int position) {
            return branches.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getBranch(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A row is inflated only when no recycled view is offered; its name view is kept in
            // the tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                final LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_bank_list, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_bank_list_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BranchBank branchBank = getBranch(position);
            holder.nameText.setText(branchBank.getSubbranchName());

            return convertView;
        }
    }

}
