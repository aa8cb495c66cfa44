/*
 * Shows a grid of hospital sections fetched from /api/index_app/getSectionList, with an extra
 * "全部科室" entry placed first. Tapping a section returns it to the caller with RESULT_OK: the
 * Section goes under "data", and its id and name go under "sectionId" and "sectionName".
 */
package com.rendaro.nethospital.activity.finddoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.SectionAdapter;
import com.rendaro.nethospital.data.Section;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionListActivity extends BaseActivity {

    private GridView sectionGridView;
    private SectionAdapter sectionAdapter;
    private List<Section> sections;
    private int page;
    private TextView emptyView;

    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_section_list);
        super.onCreate(savedInstanceState);

        fromSource = getIntent().getIntExtra("from", 0);

        // loadSections uses sections and sectionAdapter, which are only created in initViews. So
        // this call must run after initViews.
        loadSections(true);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("选择科室");
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        sectionGridView = (GridView) findViewById(R.id.lv_sectionlist_list);
        sectionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Section section = sections.get(position);
                Intent intent = new Intent();
                intent.putExtra("data", section);
                intent.putExtra("sectionId", section.getSectionId());
                intent.putExtra("sectionName", section.getSectionName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        sections = new ArrayList<Section>();
        sectionAdapter = new SectionAdapter(this, sections);
        sectionGridView.setAdapter(sectionAdapter);
    }

    private void loadSections(boolean refreshing) {
        // Clears and redraws before the request, so a reload does not show stale sections.
        if (refreshing) {
            page = 1;
            sections.clear();
            sectionAdapter.notifyDataSetChanged();
        }

        Map<String, Object> paras = new HashMap<String, Object>();
        // No parameters are sent, so the request is the same on every call.
        sendLegacyRequestWithLoadingDialog("/api/index_app/getSectionList", paras, this);
    }


    @Override
    public void onParseHttpResponse(String responseBody) {
        super.onParseHttpResponse(responseBody);
        // Nothing changes on failure or when "list" is missing: the grid keeps its cleared state
        // and visibility is left as it was.
        if (requestSucceeded && responseData != null) {
            JsonObject content = responseData.getAsJsonObject();
            if (content != null) {
                if (content.has("list")) {
                    List<Section> list = (List<Section>) new BaseRequest().parseElement(content.get("list"),
                            new TypeToken<List<Section>>() {}.getType());
                    // 添加全部科室
                    Section section = new Section();
                    // Only the name is set on this entry, so its id is whatever a new Section
                    // holds.
                    section.setSectionName("全部科室");
                    // The extra entry is added only when parsing produced a list, so an empty list
                    // from the server still yields one item and the grid stays visible.
                    if (list != null) {
                        list.add(0, section);
                    }
                    if (list != null && !list.isEmpty()) {
                        page = page + 1;
                        sections.addAll(list);
                        sectionAdapter.notifyDataSetChanged();
                    }
                    // The empty view can appear only when parsing returns null, since any parsed
                    // list also carries the extra entry.
                    if (sections.isEmpty()) {
                        sectionGridView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        sectionGridView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
