/*
 * Shows one patient's health notes for one date as a pull-to-refresh list, and the title-bar icon
 * opens NewLogNoteActivity to add an entry. The patient id, name and date come from the launching
 * Intent. They are sent with every list request and forwarded to the entry screen. Every load goes
 * through loadNoteList, whose reply this activity handles in onParseHttpResponse. The list is
 * loaded from init, on each onResume, on a pull in either direction and after a clinic card is
 * chosen.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.NoteAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.Note;
import com.rendaro.nethospital.helper.ClinicCardPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康日志-笔记
 */
@Deprecated
public class LogNoteActivity extends BaseActivity implements View.OnClickListener, ClinicCardPicker.ClinicCardSelectListener {

    /**
     * Looked up in initViews and again in init by the same id; init also sets its mode, listener
     * and adapter.
     */
    private PullToRefreshListView refreshListView;
    /**
     * 数据对象
     */
    private NoteAdapter adapter;
    /**
     * 文档控件（用于当前列表没有数据时）
     */
    private TextView emptyView;

    /**
     * 选择就诊卡帮助类
     */
    private ClinicCardPicker helper;

    /**
     * 患者姓名
     */
    private String patientName;

    /**
     * 患者id
     */
    private String patientId;

    /**
     * Only onClinicCardSelected writes to this button; the Intent's name is not shown on it.
     */
    private Button patientNameButton;

    private ImageView rightIcon;

    /**
     * Sent with every list request, so the list covers only this date for the current patient.
     */
    private String date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and init runs after it. init uses rightIcon,
        // which only initViews assigns, so the views must already be bound.
        setContentView(R.layout.activity_note);
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        setBackButtonVisible(true);
        setTitleText("健康笔记");
        helper = new ClinicCardPicker(this, false);

        // Missing extras leave these fields null, and they are then sent as null in the request.
        patientId = getIntent().getStringExtra("patientId");
        date = getIntent().getStringExtra("date");
        patientName = getIntent().getStringExtra("patientName");

        rightIcon.setImageResource(R.drawable.ico_jiankangrizhibianji);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_note_list);
        // Both pull directions are enabled, and both call the same loadNoteList with the same
        // parameters. A pull-up therefore reloads the whole list rather than fetching more rows.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNoteList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNoteList();
            }
        });
        // The adapter must be attached before the first loadNoteList, since the reply calls
        // adapter.setData.
        adapter = new NoteAdapter(this);

        ((ListView) refreshListView.getRefreshableView()).setAdapter(adapter);

        // The reply arrives in this activity's onParseHttpResponse, which stops the pull spinner and fills
        // the adapter.
        loadNoteList();
    }

    @Override
    protected void onResume() {
        // Android calls onResume right after onCreate, so on first display the list is requested
        // twice. Returning from the entry screen reloads it with the new note.
        super.onResume();
        loadNoteList();
    }

    @Override
    protected void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_note_list);
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        patientNameButton = (Button) findViewById(R.id.btn_title_bar_right);

        rightIcon = (ImageView) findViewById(R.id.iv_title_bar_right);
        rightIcon.setOnClickListener(this);

        rightIcon.setVisibility(View.VISIBLE);
    }

    private void loadNoteList() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("patientId", patientId);
        param.put("date", date);
        // Unlike the other log screens, this request sends the date along with the patient id.
        sendLegacyRequestWithLoadingDialog("/api/only_note/getNoteList", param, this);

    }

    @Override
    public void onParseHttpResponse(String responseString) {
        super.onParseHttpResponse(responseString);
        // Called before the success check, so a failed reply still ends the pull in either
        // direction while the adapter keeps its old rows.
        refreshListView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            // getAsJsonArray throws IllegalStateException if data is not a JSON array, so the
            // endpoint must return a list.
            JsonArray jsonArray = responseData.getAsJsonArray();
            List<Note> note = new Gson().fromJson(jsonArray, new TypeToken<List<Note>>() {
            }.getType());

            adapter.setData(note);
        }
    }

    @Override
    public void onClick(View arg0) {
        Intent intent;
        // Only the title-bar edit icon is handled; any other id does nothing.
        switch (arg0.getId()) {
            case R.id.iv_title_bar_right:
                // The entry screen receives the same patient and date this list is showing.
                intent = new Intent(this, NewLogNoteActivity.class);
                intent.putExtra("patientId", patientId);
                intent.putExtra("patientName", patientName);
                intent.putExtra("date", date);
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        // 将数据显示在页面上
        patientName = card.getName();
        // patientId is replaced before the reload, so the new request and later pulls ask for the
        // chosen patient, still on the date from the Intent.
        patientId = card.getId();
        patientNameButton.setText(patientName);
        loadNoteList();
    }
}
