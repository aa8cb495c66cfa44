/*
 * Hosts an interrogation form and a convenience form as two pages of a pager, with the tab row
 * hidden and scrolling off. Both forms get one argument bundle built from the intent's extras. The
 * intent's startType chooses the page shown and also which form the title-bar submit button
 * submits. A help-words load then passes each form its notice text, reusing the same fragment
 * instances created in initViews. Tab taps and page changes keep the two divider colours matched
 * to the current page.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.fragment.quickinterrogation.ConvenienceAddFragment;
import com.rendaro.nethospital.fragment.quickinterrogation.InterrogationAddFragment;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.MyViewPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速问诊
 *
 */
@Deprecated
public class QuickInterrogationActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	
	/**
	 * 滑动ViewPager
	 */
	private MyViewPaper viewPager;
	/**
	 * Serves the prebuilt fragments from the list below instead of creating new ones per position.
	 */
	private FragmentPagerAdapter viewPagerAdapter;
	
	/**
	 * 切换问诊、优便问诊
	 */
	private LinearLayout interrogationLayout;
	private LinearLayout conveniencelLayout;
	private View interrogationView;
	private View conveniencelView;
	private FragmentManager fragmentManager;
	/**
	 * Position 0 holds the interrogation form and position 1 the convenience form, which matches
	 * the startType values and the tab cases below.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private InterrogationAddFragment interrogationAddFragment;
	private ConvenienceAddFragment convenienceAddFragment;
	
	private TextView interrogationTextView;
	private TextView conveniencelTextView;
	
	private Button btnSubmit;
	
	private int startType;
    private final boolean REQUEST_DATA = false;
    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // The layout is set before super.onCreate. initData runs afterwards because it uses
	        // viewPager and the dividers that initViews finds.
	        setContentView(R.layout.activity_quick_interrogation);
	        super.onCreate(savedInstanceState);
	        initData();
	    }

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		btnSubmit = (Button) findViewById(R.id.btn_title_bar_right);
		
		viewPager = (MyViewPaper) findViewById(R.id.viewpager_quick_interrogation);
		interrogationLayout = (LinearLayout) findViewById(R.id.layout_quick_interrogation_interrogation);
		conveniencelLayout = (LinearLayout) findViewById(R.id.layout_quick_interrogation_convenience);
		interrogationTextView = (TextView) findViewById(R.id.tv_quick_interrogation_interrogation);
		conveniencelTextView = (TextView) findViewById(R.id.tv_quick_interrogation_convenience);

		interrogationView = (View) findViewById(R.id.view_quick_interrogation_interrogation_divider);
		conveniencelView = (View) findViewById(R.id.view_quick_interrogation_convenience_divider);

        Bundle bundle = new Bundle();
        // Both forms receive from 2011, a visible submit button, and the three illness extras
        // copied from this intent.
        bundle.putInt("from", 2011);
        bundle.putBoolean("isShowSubmitBtn", true);
        bundle.putString("illnessConditionType",getIntent().getStringExtra("illnessConditionType"));
        bundle.putString("isCured",getIntent().getStringExtra("isCured"));
        bundle.putString("isSickLeave",getIntent().getStringExtra("isSickLeave"));

        interrogationAddFragment = new InterrogationAddFragment();
        convenienceAddFragment = new ConvenienceAddFragment();
        // One Bundle instance is shared by both fragments, so they see the same argument values.
        interrogationAddFragment.setArguments(bundle);
        convenienceAddFragment.setArguments(bundle);
		fragments.add(interrogationAddFragment);
		fragments.add(convenienceAddFragment);
		
		fragmentManager = getSupportFragmentManager();

		viewPagerAdapter = new FragmentPagerAdapter(fragmentManager){
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		interrogationLayout.setOnClickListener(this);
		conveniencelLayout.setOnClickListener(this);
	
        btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText("提交");
		btnSubmit.setOnClickListener(this);


        // With scrolling off and the tab row hidden, the page shown comes from selectTab in
        // initData.
        viewPager.setScrollable(false);
        findViewById(R.id.ll_quick_interrogation_tabs).setVisibility(View.GONE);
	}
   private void initData() {
        // Defaults to 0, the interrogation page, when the extra is missing.
        startType = getIntent().getIntExtra("startType", 0);
         String title = getIntent().getStringExtra("title");
        getIntent().getBooleanExtra("showRightButton", true);

        // startType is applied before the title is set. A value other than 0 or 1 leaves the pager
        // and divider colours as they are.
        selectTab(startType);
        setTitleText(title);

        if (startType == 0) {
        }

        loadNoticeText();
    }

    /**
     * 选择页卡
     */
    private void selectTab(int type) {
        // Only 0 and 1 are handled; any other type is ignored.
        switch (type){
            case 0://图文
            case 1://视频

                updateTabColors(type);
                viewPager.setCurrentItem(type);
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();


    }
    private void updateTabColors(int type) {
		// Both dividers are reset to green first, so only the selected tab's divider ends up
		// white.
		interrogationView.setBackgroundColor(getResources().getColor(R.color.default_green));
		conveniencelView.setBackgroundColor(getResources().getColor(R.color.default_green));
		switch (type)
		{
			case 0://图文
				interrogationView.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case 1://视频
				conveniencelView.setBackgroundColor(getResources().getColor(R.color.white));
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_quick_interrogation_interrogation:
			viewPager.setCurrentItem(0);
			break;
		case R.id.layout_quick_interrogation_convenience:
			viewPager.setCurrentItem(1);
			break;
			// 提交快速问诊
			case R.id.btn_title_bar_right:
				// Any startType other than 0 submits the convenience form. For example, startType
				// 1 calls convenienceAddFragment.submit().
				if (startType == 0) 
				{
					interrogationAddFragment.submit();
				}else {
					convenienceAddFragment.submit();
				}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the divider colours in step with the page shown, including when setCurrentItem
		// changes it.
		updateTabColors(position);
	}


    private void loadNoticeText() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                // When the service is null, both forms keep their notices unchanged.
                if (dailPurchasingService != null) {
                    interrogationAddFragment.setNotices(dailPurchasingService.getIndexInterrogation().getNoticeText());
                    convenienceAddFragment.setNotices(dailPurchasingService.getIndexVideoInterrogation().getNoticeText());

                }
            }
        });
    }

}
