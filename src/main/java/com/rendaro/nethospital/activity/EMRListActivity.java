/*
 * Shows a pager with one page, a DoctorEMRListFragment, and lets the user pick a patient card that
 * the fragment's list is then tied to. onCreate sets the layout, then runs initData after
 * super.onCreate; initData opens the pager on the tab index from the intent. The title button
 * starts the card picker. Its result comes back through onActivityResult into
 * onClinicCardSelected, which shortens the name for the button and hands the card id to the
 * fragment. Page changes go through showDivider to keep the divider in step with the current page.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.fragment.DoctorEMRListFragment;
import com.rendaro.nethospital.helper.ClinicCardPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历清单详情
 *
 */
public class EMRListActivity extends
		BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener,ClinicCardPicker.ClinicCardSelectListener {

	private FragmentPagerAdapter pagerAdapter;

	private ViewPager viewPager;

	private LinearLayout docEmrLayout;
	private View docEmrDivider;

	private FragmentManager fragmentManager;

	/**
	 * Backing list for the pager adapter; it holds one entry, the DoctorEMRListFragment, at index
	 * 0.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private DoctorEMRListFragment docEmrFragment;

	private Button titleRightButton;

	private String clinicName, clinicId;
	private ClinicCardPicker doctorSelector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. initData runs afterwards because it uses
		// titleRightButton, which only initViews assigns.
		setContentView(R.layout.activity_emr_list);
		super.onCreate(savedInstanceState);

		initData();
	}

	@Override
	protected void initViews() {
		String title =getIntent().getStringExtra("title");
		setBackButtonVisible(true);
		setTitleText(title);

        titleRightButton = (Button) findViewById(R.id.btn_title_bar_right);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(this);
		
		findViewById(R.id.ll_emr_list_tabs).setVisibility(View.GONE);

		viewPager = (ViewPager) findViewById(R.id.viewpager_emr_list);

		docEmrLayout = (LinearLayout) findViewById(R.id.layout_emr_list_docemr);

		docEmrDivider = findViewById(R.id.view_emr_list_docemr_divider);

		docEmrFragment = new DoctorEMRListFragment();
		fragments.add(docEmrFragment);
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After the activity is recreated, the FragmentManager can return an existing
				// fragment instead of the one from getItem. The field and the list are therefore
				// pointed at the instance actually attached, so later setClinicCardId calls reach
				// the fragment on screen.
				Object item = super.instantiateItem(container, position);
				if (item instanceof DoctorEMRListFragment) {
					docEmrFragment = (DoctorEMRListFragment) item;
					fragments.set(position, docEmrFragment);
				}
				return item;
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		docEmrLayout.setOnClickListener(this);
	}

	private void initData() {
		doctorSelector = new ClinicCardPicker(this);

		titleRightButton.setText("选择就诊人");
		// A missing extra gives 0. selectTab ignores values other than 0 and 1, which leaves the
		// pager on its first page.
		int selectedIndex = getIntent().getIntExtra("tab_index", 0);
		selectTab(selectedIndex);
	}

	private void selectTab(int index){
		switch (index){
			case 0:
			case 1:
				showDivider(index);
				viewPager.setCurrentItem(index);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		// Closes any picker UI before the activity leaves the foreground.
		doctorSelector.dismissAll();
		super.onPause();
	}

	/**
	 * Resets the divider to hidden, then shows it only for position 0; any other position leaves
	 * it hidden.
	 */
	private void showDivider(int position){
		docEmrDivider.setVisibility(View.GONE);

		switch(position){
			case 0:
				docEmrDivider.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_emr_list_docemr:
			viewPager.setCurrentItem(0);
			break;
		case R.id.layout_emr_list_useremr:
			viewPager.setCurrentItem(1);
			break;
		case R.id.btn_title_bar_right:
			// 就诊卡列表
			doctorSelector.startClinicCardActivity(this, 5);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		showDivider(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result with request code 150 is parsed; cancelled or other results leave the
		// current card unchanged.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode == 150) {
				// 就诊人选择
				doctorSelector.parseSelectResult(requestCode, resultCode, data, this);
			}
		}
	}

	@Override
	public void onClinicCardSelected(ClinicCard card) {
		clinicName = card.getName();
		clinicId = card.getId();
		// An empty name restores the default label. A longer name is cut to its first 6
		// characters, so an 8-character name shows only its first 6 on the button. The card id is
		// passed to the fragment in both cases.
		if (TextUtils.isEmpty(clinicName)) {
			titleRightButton.setText("选择就诊人");
		} else {
			if (clinicName.length() > 6) {
				clinicName = clinicName.substring(0, 6);
			}
			titleRightButton.setText(clinicName);

		}
		docEmrFragment.setClinicCardId(clinicId);
	}
}
