/*
 * Shows two guide images in turn. Tapping the first hides it and shows the second. Tapping the
 * second closes the screen with the move in and move out animations.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rendaro.nethospital.R;

@Deprecated
public class QuickGuideActivity extends BaseActivity implements View.OnClickListener{
	private ImageView firstImage;
	private ImageView secondImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_guide);
		
		setupViews();
	}
	
	@Override
	protected void initViews() {
		
	}	

	/**
	 * Listeners are attached here because initViews is empty. This runs after setContentView in
	 * onCreate, so both image views can be found.
	 */
	private void setupViews(){
		firstImage = (ImageView) findViewById(R.id.imageView1);
		secondImage = (ImageView) findViewById(R.id.imageView2);
		
		firstImage.setOnClickListener(this);
		secondImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageView1:
			firstImage.setVisibility(View.GONE);
			secondImage.setVisibility(View.VISIBLE);
			break;
			
		case R.id.imageView2:
			
			// The transition is set just before finish so that the closing uses these animations.
			overridePendingTransition(R.anim.move_in, R.anim.move_out);  
			finish();
						
			break;
		default:
			break;
		}
	}
}
