/*
 * Hosts an ArticleFragment, with an empty argument bundle, in the fr_tagcloud container. The
 * fragment is added only on a fresh start, because when the activity is recreated the fragment
 * manager restores the one already added.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.ArticleFragment;

@Deprecated
/**
 * 文章所有标签
 */
public class TagCloudActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tagcloud);
		super.onCreate(savedInstanceState);

		Fragment fragment = new ArticleFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fr_tagcloud, fragment).commit();
		}
	}

	@Override
	protected void initViews() {

	}
}
