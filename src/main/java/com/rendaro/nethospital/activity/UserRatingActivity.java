/*
 * Shows a rating screen for a finished consultation. Doctor details arrive as intent extras and
 * are drawn in initViews, and the star bar keeps the chosen value in the rating field. The submit
 * button sends that value, together with the two text inputs, to the review endpoint. The response
 * comes back through onParseHttpResponse, which opens the success screen with the same rating and
 * closes this one with RESULT_OK once a result parses.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.UserRating;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.view.VoiceEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论点点滴滴
 * 
 */
public class UserRatingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * -1 means nothing has been chosen yet; submitRating rejects any value of 0 or below, so a bar
	 * reset to zero is rejected too.
	 */
	private float rating = -1;
	private VoiceEditText contentEditText; // 评价
	private VoiceEditText serviceFeedbackEditText; // 服务反馈
	private String interrogationId; // 问诊id
	private String doctorId; // 医生id
	private LinearLayout ratingLayout;
	private String interrogationType; // 问诊类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_rating);
		super.onCreate(savedInstanceState);
		// These IDs are kept and reused unchanged in submitRating; a missing extra stays null and
		// is put into the request params as null.
		interrogationId = getIntent().getStringExtra("interrogationId");
		interrogationType = getIntent().getStringExtra("interrogationType");
		doctorId = getIntent().getStringExtra("doctorId");
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the screen; returning true marks the event
		// as handled.
		finish();
	    return true;
	}



	@Override
	protected void initViews() {
		setTitleText("评价");
		setBackButtonVisible(false);
		ImageView rightImage = (ImageView) findViewById(R.id.iv_title_bar_right_bus);
		rightImage.setOnClickListener(this);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.ico_guanbi2);

		((RatingBar) findViewById(R.id.rb_user_rating))
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float fl,
							boolean arg2) {
						// Keeps the latest star value, which serves both as the submit guard and
						// as the reviewLabel text, e.g. 4 stars is sent as "4.0".
						rating = fl;
					}
				});
		rightImage.setOnClickListener(this);
		ImageView doctorImage = (ImageView) findViewById(R.id.iv_user_rating_doctorimage);
		TextView doctorName = (TextView) findViewById(R.id.tv_user_rating_doctorname);
		TextView doctorLevel = (TextView) findViewById(R.id.tv_user_rating_doctorlevel);
		TextView hospitalName = (TextView) findViewById(R.id.tv_user_rating_hospital);
		TextView sectionName = (TextView) findViewById(R.id.tv_user_rating_section);
		ratingLayout = (LinearLayout) findViewById(R.id.ll_user_rating);
		ratingLayout.setOnClickListener(this);
		findViewById(R.id.btn_user_rating_submit).setOnClickListener(this);
		contentEditText = (VoiceEditText) findViewById(R.id.vet_user_rating_content);
		serviceFeedbackEditText = (VoiceEditText) findViewById(R.id.vet_user_rating_content1);
		contentEditText.attachActivity(this);
		serviceFeedbackEditText.attachActivity(this);
		
		String doctorImageUrl = getIntent().getStringExtra("doctorImage");
		String doctorNameStr = getIntent().getStringExtra("doctorName");
		String doctorLevelStr = getIntent().getStringExtra("doctorLevel");
		String hospitalNameStr = getIntent().getStringExtra("hospitalName");
		String deptName = getIntent().getStringExtra("sectionName");

		// The doctor image is loaded only for a non-empty URL starting with "http"; otherwise the
		// image view is not touched here.
		if (!TextUtils.isEmpty(doctorImageUrl)
				&& doctorImageUrl.startsWith("http")) {
			new BaseRequest().loadImage(getApplicationContext(),
					doctorImageUrl, doctorImage, R.drawable.ico_hzysmr,
					R.drawable.ico_hzysmr);
		}
		doctorName.setText(doctorNameStr);
		// The level is shown with a leading slash, e.g. "/" + level; when it is absent the view is
		// left alone, so no bare slash appears.
		if (!TextUtils.isEmpty(doctorLevelStr))
			doctorLevel.setText("/" + doctorLevelStr);
		hospitalName.setText(hospitalNameStr);
		sectionName.setText(deptName);
	}

	private void submitRating() {
		// A star value is the only required input; both text fields may be empty.
		if (rating <= 0) {
			Toast.makeText(getApplicationContext(), "请选择您的评价",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// bizId and bizType are read from the intent at submit time instead of being stored in
		// onCreate like the other IDs.
		params.put("bizId", getIntent().getStringExtra("bizId"));
		params.put("bizType", getIntent().getStringExtra("bizType"));
		params.put("interrogationId", interrogationId);
		params.put("interrogationType", interrogationType);
		params.put("doctorId", doctorId);
		// Both texts are trimmed, so whitespace-only input is sent as an empty string.
		params.put("review", contentEditText.getText().toString().trim());
		params.put("serviceFeedback", serviceFeedbackEditText.getText().toString().trim());
		params.put("reviewLabel", String.valueOf(rating));
		// Passing this as the listener routes the reply to onParseHttpResponse below.
		sendLegacyRequestWithLoadingDialog("/api/review/addReview", params, this);
	}

	@Override
	public void onParseHttpResponse(String response) {
		// The base handler runs first; the success flag and data tested next are read after it has
		// finished.
		super.onParseHttpResponse(response);
		if (requestSucceeded && responseData != null) {
			UserRating userRating = (UserRating) new BaseRequest().parseElement(responseData,
					UserRating.class);
			// If parsing yields null, nothing happens and the rating screen stays open.
			if (userRating != null) {
				Intent intent = new Intent(UserRatingActivity.this,
						SuccessEvaluationActivity.class);
				intent.putExtra("data", userRating);
				// The float rating goes on unchanged to the success screen as ratingNum.
				intent.putExtra("ratingNum", rating);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "评价成功",
						Toast.LENGTH_SHORT).show();
				// The result is set before finish so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button and the title-bar close icon have cases; any other click falls
		// through and does nothing.
		switch (v.getId()) {
		case R.id.btn_user_rating_submit:
			submitRating();
			break;
		case R.id.iv_title_bar_right_bus:
			finish();
			break;
		default:
			break;
		}
	}

}
