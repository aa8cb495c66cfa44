/*
 * Hosts a MessageFragment in the fr_message container of activity_mymessage. The fragment is added
 * only on a fresh start, since after recreation the fragment manager brings back the earlier one.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.MessageFragment;

public class MyMessageActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mymessage);
		super.onCreate(savedInstanceState);
		
		MessageFragment messageFragment = new MessageFragment();
		messageFragment.setArguments(new Bundle());
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fr_message, messageFragment).commit();
		}
	}
	
	@Override
	protected void initViews() {
	}

}
