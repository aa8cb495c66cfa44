/*
 * Shows one video consultation. onCreate reads the consultation id from the Intent and fires a
 * purchasing-service request, and every onResume re-requests the detail. The reply is parsed into
 * a VideoInterrogationDetail and passed to bindData, which fills the screen from that detail plus
 * the Intent extras. Taps on the action button, the record-detail button and the doctor row go
 * through onClick. Cancelling goes through a confirmation dialog whose confirm listener reaches
 * cancelVideo via cancelVideoFor, and onPause dismisses dialogs opened here.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.PhotoClickListener;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.data.VideoInterrogationDetail;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.ExpandedGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 视频就诊详情Activity
public class VideointerrogationDetailActivity extends BaseActivity implements
		View.OnClickListener, PhotoClickListener {

	private TextView statusText;
	private LinearLayout consultButtonLayout;
	private TextView waitingNumText;
	/**
	 * Taken from the latest detail reply and written into waitingNumText by bindData.
	 */
	private String waitingNum;
	private Button actionButton;
	TextView askContentText;
	/**
	 * -1 表示尚未从 Intent 读取状态
	 */
	int status = -1;
	String interrogationId;
	/**
	 * Null until the first successful detail reply; bindData, showStatus and the detail and doctor
	 * clicks all read it.
	 */
	private VideoInterrogationDetail detail;
	private DialogHelper photoViewer;
	/**
	 * Built from the detail's image paths in bindData; showPhoto indexes it by grid position.
	 */
	private List<LocalPhotoItem> photos;
	/**
	 * Kept so onPause can dismiss the most recently created cancel dialog.
	 */
	Dialog cancelDialog;
	private LinearLayout doctorInfoLayout;

	// 供取消对话框的确定按钮调用
	static void cancelVideoFor(VideointerrogationDetailActivity activity, String id) {
		activity.cancelVideo(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_video_interrogation_detail);
		super.onCreate(savedInstanceState);
		interrogationId = AppUtils.nullToEmpty(getIntent().getStringExtra(
				"interrogationId"));
		// This reply is handled by PurchasingServiceCallback, not by onParseHttpResponse.
		requestPurchasingService();
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		setTitleText("视频就诊详情");

		statusText = (TextView) findViewById(R.id.textView_status);
		consultButtonLayout = (LinearLayout) findViewById(R.id.linearLayout_buttonLayout);
		waitingNumText = (TextView) findViewById(R.id.textView_waitingNum);
		actionButton = (Button) findViewById(R.id.button_cancel_pay);
		askContentText = (TextView) findViewById(R.id.textView_service_hint);
		actionButton.setOnClickListener(this);
		// 没有随诊医生时，不显示“医生信息”
		doctorInfoLayout = (LinearLayout) findViewById(R.id.linearLayout_doctor);
		doctorInfoLayout.setOnClickListener(this);
	}

	// 动态加载View
	private void bindData() {
		// bindData runs after every successful detail reply, so each resume re-applies visibility
		// and text from the latest detail.
		if (detail.getDoctorId().equals("0")) {
			doctorInfoLayout.setVisibility(View.GONE);
		} else {
			doctorInfoLayout.setVisibility(View.VISIBLE);
		}

		waitingNumText.setText(waitingNum);
		Intent intent = getIntent();

		// 动态加载基本信息
		((TextView) findViewById(R.id.textView_name)).setText(intent
				.getStringExtra("patientName"));
		((TextView) findViewById(R.id.textView_need_time_value)).setText(intent
				.getStringExtra("seeDoctorTime"));
		((TextView) findViewById(R.id.textView_need_department)).setText(intent
				.getStringExtra("sectionName"));
		((TextView) findViewById(R.id.textView_doctor_name)).setText(intent
				.getStringExtra("doctorName"));

		// The -1 sentinel means the Intent's status is read only on the first bind, and later
		// binds reuse it. A missing or non-numeric extra makes Integer.valueOf throw
		// NumberFormatException.
		if (-1 == status)
			status = Integer.valueOf(intent.getStringExtra("status"));

		showStatus(status);

		// 动态加载问诊内容

		if (!TextUtils.isEmpty(detail.getAskContent())) {
			// Shown only when there is content; a later reply with empty content does not hide it
			// again.
			findViewById(R.id.textView_askcontent_title).setVisibility(
					View.VISIBLE);
			TextView contentText = (TextView) findViewById(R.id.textView_askcontent);
			contentText.setText(detail.getAskContent());
			contentText.setVisibility(View.VISIBLE);
		}

		// 动态加载图片
		List<String> imgfile = detail.getImgfile();
		if (imgfile != null && !imgfile.isEmpty()) {
			photos = new ArrayList<>();
			for (String img : imgfile) {
				LocalPhotoItem photoItem = new LocalPhotoItem();
				photoItem.path = img;
				photos.add(photoItem);
			}
			// Add and delete controls are hidden, so the grid is view-only; passing this as the
			// listener routes taps to showPhoto.
			PhotoGridAdapter photoAdapter = new PhotoGridAdapter(this, photos,
					R.drawable.icon_add_photo, this);
			photoAdapter.setAddVisible(false);
			photoAdapter.setDeleteVisible(false);
			ExpandedGridView gridview = (ExpandedGridView) findViewById(R.id.askPhotoView);
			gridview.setAdapter(photoAdapter);
		}

		// 加载详细按钮
		if (!TextUtils.isEmpty(detail.getUrl())) {
			Button detailButton = (Button) findViewById(R.id.button_get_detail);
			detailButton.setOnClickListener(this);
			detailButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Requested on every resume, so returning from another screen reloads the status, photos
		// and doctor row.
		requestDetail();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both dialogs belong to this activity's window; dismissing them here keeps none open
		// while the activity is in the background.
		if (cancelDialog != null) {
			cancelDialog.dismiss();
		}
		if (photoViewer != null) {
			photoViewer.dismissAllDialogs();
		}
	}

	/**
	 * 加载详情
	 */
	final void requestDetail() {
		Map<String, Object> params = new HashMap<>();
		params.put("id", interrogationId);
		sendLegacyRequestWithLoadingDialog("/api/user_video_interrogation/getVideoInfo", params,
				this);
	}

	@Override
	public void onParseHttpResponse(String response) {
		super.onParseHttpResponse(response);
		if (requestSucceeded && responseData != null) {
			// Throws if responseData has no "detail" object, since get then returns null.
			detail = new Gson().fromJson(responseData.getAsJsonObject()
					.get("detail").getAsJsonObject(),
					new InterrogationDetailTypeToken(this).getType());
			waitingNum = detail.getWaittingNum();
			bindData();
		}
	}

	private void showCancelDialog() {
		cancelDialog = new AlertDialog.Builder(this)
				.setTitle("确定取消网络医院挂号？").setMessage("取消之后，将不可恢复!")
				.setNegativeButton("取消", new CancelNegativeListener(this))
				.setPositiveButton("确定", new CancelPositiveListener(this))
				.create();
		cancelDialog.show();

	}

	// 调用取消挂号
	private void cancelVideo(String id) {

		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		// The reply goes to CancelVideoCallback rather than this activity's onParseHttpResponse.
		sendLegacyRequestWithLoadingDialog("/api/user_video_interrogation/cancelVideo", params,
				new CancelVideoCallback(this));

	}

	/**
	 * Maps codes 1 to 8 to a status label; any other value leaves the label as it was. Every
	 * handled code hides the action button, and codes 1 and 2 also set its text.
	 */
	private void showStatus(int status) {
		switch (status) {
		case 1:
			statusText.setText("待支付");
			actionButton.setVisibility(View.GONE);
			consultButtonLayout.setVisibility(View.GONE);
			actionButton.setText("去支付");
			break;
		case 2:
			statusText.setText("待就诊");
			actionButton.setVisibility(View.GONE);
			// The consult buttons appear only for status 2 with a doctor assigned, meaning a
			// doctor id other than "0".
			if (detail.getDoctorId().equals("0"))
				consultButtonLayout.setVisibility(View.GONE);
			else
				consultButtonLayout.setVisibility(View.VISIBLE);
			actionButton.setText("取消");
			break;
		case 3:
			statusText.setText("已就诊");
			actionButton.setVisibility(View.GONE);
			consultButtonLayout.setVisibility(View.GONE);
			break;
		case 4:
			statusText.setText("已取消");
			actionButton.setVisibility(View.GONE);
			consultButtonLayout.setVisibility(View.GONE);
			break;
		case 5:
			statusText.setText("失效");
			actionButton.setVisibility(View.GONE);
			consultButtonLayout.setVisibility(View.GONE);
			break;
		case 6:
			statusText.setText("过期");
			actionButton.setVisibility(View.GONE);
			consultButtonLayout.setVisibility(View.GONE);
			break;
		case 7:
			statusText.setText("处理中");
			actionButton.setVisibility(View.GONE);
			consultButtonLayout.setVisibility(View.GONE);
			break;
		case 8:
			statusText.setText("系统取消");
			actionButton.setVisibility(View.GONE);
			consultButtonLayout.setVisibility(View.GONE);
			break;

		}

	}

	private void requestPurchasingService() {
		sendLegacyRequestWithLoading(
				"/api/index_app/dailPurchasingService", null,
				new PurchasingServiceCallback(this), false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_cancel_pay:
			// Only status 2 reacts, by asking for confirmation before cancelVideo is sent; any
			// other status does nothing.
			switch (status) {
			case 1:
				break;
			case 2:
				showCancelDialog();
				break;
			}
			break;
		// This button gets its listener only in bindData, and only when the detail has a URL, so
		// detail is set here.
		case R.id.button_get_detail:
			// 进入详细页面
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "电子病历详情");
			intent.putExtra("from", 1004);
			intent.putExtra("url", detail.getUrl());
			startActivity(intent);
			break;
		case R.id.linearLayout_doctor:
			// 进入医生详情页面，参数为医生ID
			intent = new Intent(this, DoctorDetailActivity.class);
			intent.putExtra("doctorId", detail.getDoctorId());
			startActivity(intent);

			break;
		}

	}

	@Override
	public void showPhoto(int position) {
		// Created on first use and then reused; onPause closes its dialogs.
		if (photoViewer == null) {
			photoViewer = new DialogHelper();
		}
		photoViewer.showImageDialog(this, photos.get(position).path);
	}

	@Override
	public void onPhotoListEmpty() {
		// 无操作
	}

	@Override
	public void onPhotoRemoved(int position) {
		// 无操作
	}

}
