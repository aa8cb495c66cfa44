/*
 * Shows a block of team text passed in the "detail" extra, titled as the introduction when "from"
 * is 3002 and as the strengths otherwise.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rendaro.nethospital.R;

public class TeamIntroduceActivity extends BaseActivity{
	
	private String detail;
	private int from;
	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teamintroduce);
		super.onCreate(savedInstanceState);
		loadContent();
	}
	private void loadContent(){
		detail = getIntent().getStringExtra("detail");
		// A missing "from" reads as 0, so it falls to the strengths title.
		from = getIntent().getIntExtra("from", 0);
		if (from == 3002) {
			// Empty text leaves the layout's own content in place.
			if (!TextUtils.isEmpty(detail)) {
				contentText.setText(detail);
			}
			setTitleText("团队介绍");
		} else {
			if (!TextUtils.isEmpty(detail)) {
				contentText.setText(detail);
			}
			setTitleText("团队擅长");
		}
	}

	@Override
	protected void initViews() {
		showBackButton(true);
		contentText = (TextView)findViewById(R.id.tv_teamIntroduce);
	}
}
