/*
 * Shows a paged list of the user's consultations of one type, optionally filtered by a chosen
 * patient, and opens the matching detail screen when a row is tapped. Pull-down and patient
 * selection restart from page one; pull-up asks for the next page. Both go through requestList and
 * onListResponse, which merge the rows into the shared interrogations list behind the adapter. A
 * detail screen opened with request code 1000 can hand back an id, and only that row is then
 * fetched again and replaced. Rapid consultations (type "3") are matched and requested by bizId,
 * and all other types by interrogationId.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.activity.netconsult.RapidConsultDetailActivity;
import com.rendaro.nethospital.adapter.InterrogationAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.Interrogation;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterrogationListActivity extends BaseActivity implements View.OnClickListener,ClinicCardPicker.ClinicCardSelectListener {

    private PullToRefreshListView listView;
    private ImageView emptyImage;
    private InterrogationAdapter adapter;
    /**
     * Backs the adapter directly, so each change to it must be followed by
     * adapter.notifyDataSetChanged.
     */
    private final List<Interrogation> interrogations = new ArrayList<>();
    private String consultType;
    /**
     * Counts the pages already loaded. The next paged request asks for pageIndex + 1, so 0 means
     * page "1".
     */
    private int pageIndex = 0;
    private String patientName;
    /**
     * Stays null until a clinic card is picked, and it is sent with every list request.
     */
    private String patientId;
    private Button rightButton;
    private ClinicCardPicker patientSelector;


    public static void start(Context context, String type, String title) {
        Intent intent = new Intent(context, InterrogationListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        patientSelector = new ClinicCardPicker(this);

        setContentView(R.layout.activity_videointerrogation_list);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        consultType = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");

        setBackButtonVisible(true);

        setTitleText(title);

        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        emptyImage = (ImageView) findViewById(R.id.iv_listview_no_data);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("选择就诊人");
        rightButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.lv_videointerrogation_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one turns the clicked position into a list index, so position 1 maps
                // to interrogations.get(0).
                Interrogation interrogation = interrogations.get(position - 1);

                if (isRapidConsult()) {
                    //快速问诊
                	if("19".equals(interrogation.getBizType())){
                		Intent intent = new Intent(InterrogationListActivity.this,RapidConsultDetailActivity.class);
                        intent.putExtra("bizId", interrogation.getBizId());
                        intent.putExtra("bizType", interrogation.getBizType());
                        startActivityForResult(intent,1000);
                	}else{
                		//视频就诊
                		Intent intent = new Intent(InterrogationListActivity.this, VideoPatientDetailActivity.class);
                        intent.putExtra("interrogationId", interrogation.getBizId());
                        startActivity(intent);
                	}
                } else {
                    // Other consultation types open the image-text detail for a result, so
                    // onActivityResult can refresh that single row.
                    Intent intent = new Intent(InterrogationListActivity.this, NetImageTextInfoActivity.class);
                    intent.putExtra("interrogationId", interrogation.getInterrogationId());
                    startActivityForResult(intent, 1000);
                }
            }
        });

        adapter = new InterrogationAdapter(this, interrogations);
        ListView l = listView.getRefreshableView();
        registerForContextMenu(l);
        l.setAdapter(adapter);

        // The first load starts from page one.
        refreshList(true);
    }

    @Override
    protected void onPause() {
        // Closes the picker's dialogs so none stays shown after the activity leaves the
        // foreground.
        patientSelector.dismissAll();
        super.onPause();
    }

    /**
     * 刷新列表
     *
     * @param fromOrigin 是否清空列表并从第一页重新加载,false加载下一页
     */
    private void refreshList(boolean fromOrigin) {
        // Clearing and notifying first keeps old rows from showing while page one loads, for
        // example after the patient changes.
        if (fromOrigin) {
            pageIndex = 0;
            interrogations.clear();
            adapter.notifyDataSetChanged();
        }

        requestList(null, null);
    }

    private boolean isRapidConsult(){
    	return "3".equals(consultType);
    }
    
    /**
     * 请求问诊列表
     * @param interrogationIdOrBizId:若为空则表示分页,否则只请求该条目
     * @param bizType:可为null.当bizType=19时,请求的type为2
     */
    private void requestList(final String interrogationIdOrBizId,String bizType) {
        Map<String, Object> params = new HashMap<>();

        // Page and pageSize (10) are sent only for paged requests. A request for a single item
        // omits them.
        if (TextUtils.isEmpty(interrogationIdOrBizId)) {
            params.put("page", Integer.toString(pageIndex + 1));
            params.put("pageSize", String.valueOf(10));
        }

        String url = null;
        if (isRapidConsult()) {
            url = "/api/rapid_consult/getRapidConsultList";
            if(!TextUtils.isEmpty(interrogationIdOrBizId)){
            	params.put("bizId", interrogationIdOrBizId);
            	// When one rapid item is refreshed, bizType "19" is sent as type "2" and anything
            	// else, including null, as "1".
            	params.put("type", "19".equals(bizType)?"2":"1");
            }
        } else {
            url = "/api/consult/getConsultList";
            // interrogationId is null for paged requests and holds the item's id for a single-item
            // refresh.
            params.put("interrogationId", interrogationIdOrBizId);
            params.put("type", consultType);
        }
        params.put("patientId", patientId);

        sendLegacyRequestWithLoadingDialog(url, params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String value) {
                // An empty id marks a paged request, which is what lets onListResponse advance
                // pageIndex.
                onListResponse(value, TextUtils.isEmpty(interrogationIdOrBizId));
            }
        });
    }

    /**
     * 问诊列表响应处理
     * @param value
     * @param setGroup 是否为分页请求,true时成功后页码加一
     */
    private void onListResponse(String value, boolean setGroup) {
        super.onParseHttpResponse(value);

        // Stops the pull indicator before parsing, so it is cleared even when the response fails
        // or has no list.
        listView.onRefreshComplete();

        HttpRequestResponse requestResponse = new BaseRequest().parseResponse(value);
        if (requestResponse.result && requestResponse.data != null
                && requestResponse.data.isJsonObject()) {
            JsonObject data = requestResponse.data.getAsJsonObject();

            if (data == null || !data.has("list")) {
                return;
            }

            List<Interrogation> rems = (List<Interrogation>) new BaseRequest().parseElement(data.get("list"), new TypeToken<List<Interrogation>>() {
            }.getType());

            if (rems != null && !rems.isEmpty()) {
                // pageIndex advances only when rows came back, so an empty page leaves it
                // unchanged and the next pull-up asks for the same page again.
                mergeInterrogations(rems);

                //请求后,如是setGroup，则定数据为下一页
                if (setGroup) {
                    pageIndex++;
                }
            }

            // The empty image replaces the list only after a successful response that contains a
            // list. A failed request leaves the views as they were.
            if (interrogations.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.ico_tuwenxixun);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
            	// The picker is opened with mode 3 for rapid consultations, 1 for type "1" and 2
            	// for every other type.
            	if(isRapidConsult()){
            		patientSelector.startClinicCardActivity(this,3);
            	}else if("1".equals(consultType)){
            		patientSelector.startClinicCardActivity(this,1);
            	}else{
            		patientSelector.startClinicCardActivity(this,2);
            	}
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 150 carries the clinic card selection, and parseSelectResult reports it
        // back through onClinicCardSelected.
        if (requestCode == 150 && resultCode == RESULT_OK && data != null) {
            //选择就诊人
            patientSelector.parseSelectResult(requestCode, resultCode, data,this);
        }else if (requestCode == 1000 && data != null) {
        	//相关页面请求了刷新操作
        	String bizId = "";
        	String bizType = "";
        	// Rapid detail screens return bizId and bizType. Others return interrogationId, and
        	// bizType stays "" because that path does not use it.
        	if(isRapidConsult()){
        		bizId = data.getStringExtra("bizId");
            	bizType = data.getStringExtra("bizType");
        	}else{
        		bizId = data.getStringExtra("interrogationId");
        	}
        	// A non-empty id fetches and replaces just that row and leaves pageIndex as it is. If
        	// the returned id is empty, the next page is requested instead.
        	requestList(bizId,bizType);
        }
    }
    @Override
    public void onClinicCardSelected(ClinicCard patient) {
        patientName = patient.getName();
        patientId = patient.getId();

        if (TextUtils.isEmpty(patientName)) {
            rightButton.setText("选择就诊人");
        } else {
            // The button label is cut to six characters, so an eight-character name shows only its
            // first six.
            if (patientName.length() > 6) {
                patientName = patientName.substring(0, 6);
            }
            rightButton.setText(patientName);
        }
        // Reloads from page one so the list holds only rows for the newly chosen patient.
        refreshList(true);
    }
    
    /**
     * 合并问诊列表
     * @param interrogations:本次列表
     */
    private void mergeInterrogations(List<Interrogation> interrogations){
    	if(interrogations == null){
    		return;
    	}
    	
    	// Incoming rows are matched against this snapshot of the list taken before the merge. Two
    	// rows with the same id in one batch are therefore both appended.
    	List<Interrogation> tempList = new ArrayList<Interrogation>(this.interrogations);
    	Interrogation temp;
    	for(int i=0;i<interrogations.size();i++){
    		temp = interrogations.get(i);
    		boolean isNew = true;
    		for(int j=0;j<tempList.size();j++){
    			if(isRapidConsult()){
    				if(TextUtils.equals(tempList.get(j).getBizId(), temp.getBizId())){
                        // Removing and re-adding at j keeps the list's size and order, so snapshot
                        // indices still line up with the live list. For example, [A,B] merged with
                        // [B',C] becomes [A,B',C].
                        this.interrogations.remove(j);
    					this.interrogations.add(j,temp);

    					isNew = false;
    					break;
    				}
    			}else{
    				if(TextUtils.equals(tempList.get(j).getInterrogationId(), temp.getInterrogationId())){
                        this.interrogations.remove(j);
    					this.interrogations.add(j,temp);

    					isNew = false;
    					break;
    				}
    			}
    		}
    		
    		if(isNew){//为新加item
    			this.interrogations.add(temp);
    		}
    	}
    	adapter.notifyDataSetChanged();
    }
}
