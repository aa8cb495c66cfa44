/*
 * Hosts VideoAddFragment for creating a video consultation, copying the needed intent extras into
 * its arguments, then fetches help words and passes their video-consultation notice text to the
 * fragment.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.fragment.quickinterrogation.VideoAddFragment;
import com.rendaro.nethospital.helper.HelpWordsLoader;

@Deprecated
public class VideoInterrogationAddActivity extends BaseActivity {

	/**
	 * Kept in a field so the async help-words callback can reach the same fragment instance.
	 */
	private VideoAddFragment videoAddFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_videointerrogation_add);
		super.onCreate(savedInstanceState);
		videoAddFragment = new VideoAddFragment();
		Bundle bundle = new Bundle();
		bundle.putString("doctorId", getIntent().getStringExtra("doctorId")); // 医生Id
		bundle.putString("illnessConditionType", getIntent().getStringExtra("illnessConditionType")); // 病情类型
		bundle.putString("isCured", getIntent().getStringExtra("isCured"));
		bundle.putString("isSickLeave", getIntent().getStringExtra("isSickLeave")); // 是否请假条
		bundle.putString("title", getIntent().getStringExtra("title")); // 标题
		bundle.putString("doctorName", getIntent().getStringExtra("doctorName")); // 医生的姓名
		bundle.putString("orderId", getIntent().getStringExtra("orderId")); // 订单号
		// wTime is copied as a Serializable; every other value is copied as a string, and a
		// missing extra is stored as null.
		bundle.putSerializable("wTime", getIntent().getSerializableExtra("wTime"));
		
		videoAddFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
		.add(R.id.fragment_activity_videointerrogation_add, videoAddFragment).commit();
		// This runs after the fragment transaction is set up, so the callback has a fragment to
		// receive the notices.
		loadHelpWords();//加载帮助数据，用于显示说明
	}

	@Override
	protected void initViews() {

	}
	
    /**
     * 获取说明信息
     */
    private void loadHelpWords(){
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                // A null result leaves the fragment without notice text.
                if(dailPurchasingService!=null){
                    videoAddFragment.setNotices(dailPurchasingService.getSearchExpert().getVideoInterrogation()
                            .getNoticeText());// 设置说明
                }
            }
        });
    }
}
