/*
 * Runs the app's four-tab main screen. Tapping a tab swaps one of four pre-built fragments into
 * the content area and recolors the tab bar. A DataLoader starts once on creation and is cancelled
 * on pause. onClick stores the tapped tab in selectedIndex, but only switchTab moves currentIndex,
 * and tabs 2 and 3 switch only when MyApplication.checkLogin(true) passes. onResume compares the
 * two indexes so that a gated tab the user tapped earlier opens once a login check passes.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.FindDoctorFragment;
import com.rendaro.nethospital.fragment.MainTabHomeFragment;
import com.rendaro.nethospital.fragment.MainTabLogFragment;
import com.rendaro.nethospital.fragment.MainTabMyInfoFragment;
import com.rendaro.nethospital.helper.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created and started only in onCreate; onPause cancels it, and nothing in this class starts
	 * it again.
	 */
	private DataLoader loader;
	private LinearLayout homeTab;
	private LinearLayout logTab;
	private LinearLayout doctorTab;
	private LinearLayout myInfoTab;
	private ImageButton homeIcon;
	private ImageButton logIcon;
	private ImageButton doctorIcon;
	private ImageButton myInfoIcon;
	private TextView homeLabel;
	private TextView logLabel;
	private TextView doctorLabel;
	private TextView myInfoLabel;

	private FragmentManager fragmentManager;
	private MainTabHomeFragment homeFragment;
	private MainTabLogFragment logFragment;
	private FindDoctorFragment findDoctorFragment;
	private MainTabMyInfoFragment myInfoFragment;
	/**
	 * Index of the fragment actually shown; only switchTab changes it, so it lags selectedIndex
	 * when a login-gated tab was refused.
	 */
	private int currentIndex;
	/**
	 * Index of the last tapped tab, set before any login check whether or not the switch then
	 * happened.
	 */
	private int selectedIndex;
	private boolean pendingTab = false;

	private Context context = this;

	private List<Fragment> fragments = new ArrayList<>();

	private boolean loaded = false;

	@Override
	protected void initViews() {
		homeTab = (LinearLayout) findViewById(R.id.maintab_tab0);
		logTab = (LinearLayout) findViewById(R.id.maintab_tab1);
		doctorTab = (LinearLayout) findViewById(R.id.maintab_tab2);
		myInfoTab = (LinearLayout) findViewById(R.id.maintab_tab3);
		homeIcon = (ImageButton) findViewById(R.id.maintab_tab_home_icon);
		logIcon = (ImageButton) findViewById(R.id.maintab_tab_log_icon);
		doctorIcon = (ImageButton) findViewById(R.id.maintab_tab_doctor_icon);
		myInfoIcon = (ImageButton) findViewById(R.id.maintab_tab_myinfo_icon);
		homeLabel = (TextView) findViewById(R.id.maintab_tab_label0);
		logLabel = (TextView) findViewById(R.id.maintab_tab_label1);
		doctorLabel = (TextView) findViewById(R.id.maintab_tab_label2);
		myInfoLabel = (TextView) findViewById(R.id.maintab_tab_label3);

		homeFragment = new MainTabHomeFragment();
		logFragment = new MainTabLogFragment();
		findDoctorFragment = new FindDoctorFragment();
		myInfoFragment = new MainTabMyInfoFragment();

		// This order fixes the index switchTab uses: 0 home, 1 find-doctor, 2 log, 3 my-info.
		fragments.add(homeFragment);
		fragments.add(findDoctorFragment);
		fragments.add(logFragment);
		fragments.add(myInfoFragment);

		fragmentManager = getSupportFragmentManager();

		homeTab.setOnClickListener(this);
		logTab.setOnClickListener(this);
		doctorTab.setOnClickListener(this);
		myInfoTab.setOnClickListener(this);

		// 传参，让“医生汇”里的fragment不显示“返回”键
		Bundle bundle = new Bundle();
		bundle.putBoolean("showBackBtn", false);
		// Arguments are set before any transaction adds the fragment, since a support Fragment
		// throws IllegalStateException from setArguments once it is active and its state is saved.
		findDoctorFragment.setArguments(bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		// switchTab uses the views, fragment list and fragmentManager assigned in initViews, so
		// they must exist by this point; tab 0 is the starting tab.
		switchTab(0);

		if (!loaded) {
			loaded = true;
			if (loader == null)
				loader = new DataLoader(this, false, false);
			loader.load();
		}

	}

	@Override
	protected void onResume() {
		// Only tabs 2 and 3 are replayed, as they are the ones onClick gates on login. For
		// example, tapping tab 3 while logged out leaves currentIndex 0 and selectedIndex 3, and
		// after login this resume calls onClick(myInfoTab) to show it.
		if (MyApplication.checkLogin(false) && currentIndex != selectedIndex) {
			switch (selectedIndex) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				onClick(doctorTab);
				break;
			case 3:
				onClick(myInfoTab);
				break;
			}
		}
		super.onResume();
	}

	/**
	 * An index outside 0 to 3 throws from fragments.get before any view changes.
	 */
	public void switchTab(int index) {
		currentIndex = index;
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.maintab_content, fragments.get(index));
		// commitAllowingStateLoss lets the replace go through even after the activity has saved
		// its state, which matters because this method can run from onResume via onClick. The cost
		// is that the change is not kept if that saved state is restored.
		transaction.commitAllowingStateLoss();

		// 切换颜色
		homeIcon.setImageResource(R.drawable.ico_main_tab_homepage_normal);
		logIcon.setImageResource(R.drawable.test);
		doctorIcon.setImageResource(R.drawable.ico_main_tab_science_normal);
		myInfoIcon.setImageResource(R.drawable.ico_main_tab_mysetting_normal);
		homeLabel.setTextColor(getResources().getColor(R.color.main_tab_label_normal));
		logLabel.setTextColor(getResources().getColor(R.color.main_tab_label_normal));
		doctorLabel.setTextColor(getResources().getColor(R.color.main_tab_label_normal));
		myInfoLabel.setTextColor(getResources().getColor(R.color.main_tab_label_normal));
		// All four tabs were reset to their normal icon and label color above, so only the chosen
		// index ends up highlighted.
		switch (index) {
		case 0:
			homeIcon.setImageResource(R.drawable.ico_main_tab_homepage_selected);
			homeLabel.setTextColor(getResources().getColor(R.color.main_tab_label_selected));
			break;

		case 1:
			logIcon.setImageResource(R.drawable.test_1);
			logLabel.setTextColor(getResources().getColor(R.color.main_tab_label_selected));
			break;
		case 2:
			doctorIcon.setImageResource(R.drawable.ico_main_tab_science_selected);
			doctorLabel.setTextColor(getResources().getColor(R.color.main_tab_label_selected));
			break;
		case 3:
			myInfoIcon.setImageResource(R.drawable.ico_main_tab_mysetting_selected);
			myInfoLabel.setTextColor(getResources().getColor(R.color.main_tab_label_selected));
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.maintab_tab0:
			selectedIndex = 0;
			switchTab(0);
			break;
		case R.id.maintab_tab1:
			selectedIndex = 1;
			switchTab(1);
			break;
		case R.id.maintab_tab2:
			selectedIndex = 2;
			if (MyApplication.checkLogin(true)) {
				switchTab(2);
			}

			break;
		case R.id.maintab_tab3:
			selectedIndex = 3;
			if (MyApplication.checkLogin(true)) {
				switchTab(3);
			}

			break;
		}
	}

	@Override
	protected void onPause() {
		if (loader != null)
			loader.cancel();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
