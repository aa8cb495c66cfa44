/*
 * Lists the user's video consultations page by page, optionally filtered by a chosen patient, and
 * routes item taps either to appointment dialogs or to a detail screen. loadData builds each
 * request from page, patientId and type, and the reply lands in onParseHttpResponse, which appends
 * rows and switches between the list and the empty view; both share page, interrogations and the
 * adapter. The list reloads from page one on every resume and after a time is confirmed. Patient
 * choice goes through ClinicCardPicker: the title button launches it, onActivityResult hands the
 * result back, onClinicCardSelected stores it, and the new filter applies on the next load.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.rendaro.nethospital.activity.netconsult.SettingVisitDoctorActivity;
import com.rendaro.nethospital.adapter.VideoInterrogationAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.UserCenter;
import com.rendaro.nethospital.data.VideoInterrogation;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频问诊列表界面
 * 
 */
public class VideoInterrogationListActivity extends BaseActivity implements
		View.OnClickListener, ClinicCardPicker.ClinicCardSelectListener {
	private Button titleButton; // 选择就诊人按钮
	private PullToRefreshListView listView;
	private VideoInterrogationAdapter adapter;
	/**
	 * This list is shared with the adapter; pages are appended to it and it is cleared on each
	 * reset.
	 */
	private List<VideoInterrogation> interrogations; // 问诊列表
	/**
	 * Holds the last requested page number: 0 after a reset, pre-incremented in loadData, and
	 * stepped back after a failed reply.
	 */
	private int page; // 页码
	private ImageView emptyView; // 为空时显示

	private String patientName;// 就诊人姓名
	private String patientId;// 就诊人id
	private ClinicCardPicker doctorSelectHelper;// 就诊人选择辅助类
	
	/**
	 * Built once and reused; later calls only replace its message.
	 */
	private AlertDialog changeTimeDialog; // 点击预约事件，会弹出这个对话框
	private String applysSeeDoctorTime; //预约时间
	private String interrogationId; //问诊Id
	private String doctorId; //医生Id
	
	private String type;//视频问诊类型
	/**
	 * Built once with a fixed message and reused on later taps.
	 */
	private AlertDialog expiredDialog; // 点击预约事件，会弹出这个对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		doctorSelectHelper=new ClinicCardPicker(this);
		setContentView(R.layout.activity_videointerrogation_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// type is sent with every list request and also chooses the argument passed to the patient
		// picker.
		type = getIntent().getStringExtra("type");
		String tv_title_title = getIntent().getStringExtra("title");
		// With no title extra, the title is fetched asynchronously from the help words; until then
		// none is set here.
		if(TextUtils.isEmpty(tv_title_title)){
			loadTitleFromUserCenter();//从个人中心拿标题
		} else {
			setTitleText(tv_title_title);
		}
		
		setBackButtonVisible(true);
		titleButton = (Button) findViewById(R.id.btn_title_bar_right);
		emptyView = (ImageView) findViewById(R.id.iv_listview_no_data);

		titleButton.setVisibility(View.VISIBLE);
		titleButton.setText("选择就诊人");
		titleButton.setOnClickListener(this);
		
		interrogations = new ArrayList<>();
		listView = (PullToRefreshListView) findViewById(R.id.lv_videointerrogation_list);
		// Both refresh directions are on: a reloads from the first page and b requests the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void a(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
			@Override
			public void b(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The clicked position is one ahead of the index in interrogations, so position -
				// 1 picks the tapped item.
				VideoInterrogation interrogation = interrogations.get(position - 1);
				// These fields keep the tapped item's details for the dialogs and for
				// confirmPreRegisterTime, which read them later.
				interrogationId = interrogation.getId();
				doctorId = interrogation.getDoctorId();
				applysSeeDoctorTime = interrogation.getApplysSeeDoctorTime();
				// Status "10" with isExpired "0" opens the change-time dialog, status "10" with
				// any other isExpired opens the expired dialog, and every other status opens the
				// detail screen.
				if ("10".equals(interrogation.getRegisterStatus()) ) { // 预约中，弹出对话框
					if("0".equals(interrogation.getIsExpired()))
						showChangeTimeDialog(applysSeeDoctorTime);//显示预约中的框框
					else 
						showExpiredDialog();//显示本系统预约过期的框框
				}
				else {
					Intent intent = new Intent(VideoInterrogationListActivity.this, VideoPatientDetailActivity.class);
					intent.putExtra("interrogationId", interrogationId);
					intent.putExtra("patientName", interrogation.getPatientName());
					intent.putExtra("doctorName", interrogation.getDoctorName());
					intent.putExtra("doctorLevel", interrogation.getDoctorLevel());
					intent.putExtra("sectionName", interrogation.getSectionName());
					intent.putExtra("seeDoctorTime", interrogation.getSeeDoctorTime());
					intent.putExtra("status", interrogation.getRegisterStatus());
					intent.putExtra("bizType",interrogation.getBizType());
					intent.putExtra("type", interrogation.getType());
					startActivity(intent);
				}
			}
		});
		adapter = new VideoInterrogationAdapter(this, interrogations);
		ListView lv = listView.getRefreshableView();
		registerForContextMenu(lv);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means returning from the detail or reschedule screens, or from
		// the picker, shows fresh data.
		loadData(true);
	}
	
	@Override
	protected void onPause() {
		doctorSelectHelper.dismissAll();//注意关闭就诊人选择对话框
		super.onPause();
	}

	/**
	 * 加载数据
	 */
	private void loadData(boolean reset) {
		if (reset) {
			// Resetting clears the rows and notifies the adapter before the request, so old rows
			// disappear at once.
			page = 0;
			interrogations.clear();
			adapter.setData(interrogations);
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// patientId is sent only once a patient has been chosen; otherwise the list is unfiltered.
		if(!TextUtils.isEmpty(patientId)){
			params.put("patientId", patientId);	//就诊人id
		}
		// Pre-increment: after a reset page goes 0 to 1 and "1" is sent; the next b call sends
		// "2". Page size is fixed at 10.
		params.put("page", Integer.toString(++page));
		params.put("pageSize",String.valueOf(10));
		params.put("type",type);
		sendLegacyRequestWithLoadingDialog("/api/video_interrogation/getVideoList", params, this);
	}

	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);

		listView.j();
		if (requestSucceeded && responseData != null) {
			JsonObject dataObject = responseData.getAsJsonObject();
			// A reply without a "list" key leaves both the rows and the empty view unchanged.
			if (dataObject != null && dataObject.has("list")) {
				List<VideoInterrogation> subInterrogations = (List<VideoInterrogation>) new BaseRequest().parseElement(
						dataObject.get("list"),
						new TypeToken<List<VideoInterrogation>>() {}.getType());
				// An empty page adds nothing, but the empty state below is judged on the whole
				// list, so earlier rows stay visible.
				if (subInterrogations != null && !subInterrogations.isEmpty()) {
					LogUtil.logInfoWithTag("VideoListActivity",
							"" + subInterrogations.size());
					interrogations.addAll(subInterrogations);
					adapter.setData(interrogations);
					adapter.notifyDataSetChanged();
				}
				if (interrogations.isEmpty()) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}
		} else {
			// For example, a failed request for page 3 sets page back to 2, so the next b call
			// asks for page 3 again.
			page--; // 请求失败，页码回退以便重试同一页
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_bar_right: // 选择就诊人
			// Type "1" launches the picker with 3 and any other type with 4.
			if("1".equals(type)){
				doctorSelectHelper.startClinicCardActivity(this, 3);
			}else{
				doctorSelectHelper.startClinicCardActivity(this, 4);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 150 with RESULT_OK is parsed; cancelled picks leave the current
		// patient unchanged.
		if(resultCode==RESULT_OK && requestCode==150){
    		doctorSelectHelper.parseSelectResult(requestCode, resultCode, data, this);//就诊人选择结果解析
    	}
	}

	@Override
	public void onClinicCardSelected(ClinicCard clinicCard) {
		this.patientName = clinicCard.getName();
		// The stored id becomes the patientId filter on the next loadData.
		this.patientId = clinicCard.getId();
		if(TextUtils.isEmpty(patientName)){
			titleButton.setText("选择就诊人");
		}else{
			// Names longer than six characters are cut to their first six, e.g. an eight-character
			// name shows only its first six.
			patientName = patientName.length()>6 ? patientName.substring(0, 6):patientName;
			titleButton.setText(patientName);
		}
	}
	
	/**
	 * 预约中的提示，确认or变更时间
	 * @param appointmentTime 预约时间
	 */
	private void showChangeTimeDialog(String appointmentTime) {
		String message = "医生变更预约就诊时间为" + appointmentTime
				+ ":请确认此时间是否可以就诊或变更就诊时间";
		// The listeners read the fields when clicked, not when built, so a reused dialog acts on
		// the most recently tapped item.
		if (changeTimeDialog == null) {
			changeTimeDialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton("确认时间", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							confirmPreRegisterTime();
						}
					}).setNegativeButton("变更时间", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(VideoInterrogationListActivity.this, SettingVisitDoctorActivity.class);
							intent.putExtra("id", interrogationId);
							intent.putExtra("applysSeeDoctorTime", applysSeeDoctorTime);
							intent.putExtra("doctorId", doctorId);
							startActivity(intent);
						}
					}).create();
		} else {
			changeTimeDialog.setMessage(message);
		}
		changeTimeDialog.show();
	}
	
	/**
	 * 预约过期,本系统中存在的预约过期
	 */
	private void showExpiredDialog() {
		if (expiredDialog == null) {
			expiredDialog = new AlertDialog.Builder(VideoInterrogationListActivity.this)
					.setMessage("预约时间已过期，请变更时间重新预约")
					.setPositiveButton("变更时间", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// This path passes "from" 3005 and no appointment time, unlike the
							// change-time dialog, which passes applysSeeDoctorTime.
							Intent intent = new Intent(VideoInterrogationListActivity.this, SettingVisitDoctorActivity.class);
							intent.putExtra("from", 3005);
							intent.putExtra("id", interrogationId);
							intent.putExtra("doctorId", doctorId);
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).create();
		}
		expiredDialog.show();
	}
	
	/**
	 * 预约中的功能：点击项目弹出对话框之后，确认预约的时间
	 */
	private void confirmPreRegisterTime(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", interrogationId);//预约id 
		params.put("applysSeeDoctorTime", applysSeeDoctorTime);//预约时间
		// This uses its own listener instead of the activity's, so it dismisses the loading dialog
		// itself; on success it reloads from page one, and failures are silent.
		sendLegacyRequestWithLoadingDialog("/api/video_interrogation/confirmPreRegisterTime", params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				dismissLoading();
				if(new BaseRequest().parseResponse(response).result){
					ToastUtil.showToast("确认预约时间");
					loadData(true);
				}
			}
		});
	}
	
	private void loadTitleFromUserCenter(){
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
			@Override
			public void whenHelpWordsGeted(DailPurchasingService result) {
				// A null result or missing user center leaves the title unset.
				if (result != null){
					UserCenter userCenter = result.getUserCenter();
					if(userCenter!=null){
						setTitleText(userCenter.getVideoInterrogationRecord().getTitle());
					}
				}
			}
		});
	}
}
