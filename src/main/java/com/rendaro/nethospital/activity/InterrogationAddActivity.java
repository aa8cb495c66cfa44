/*
 * Hosts an InterrogationAddFragment and gives it the question details that arrived in the
 * launching Intent, with its own submit button turned off. Once the fragment has been added, the
 * activity asks HelpWordsLoader for help texts and passes the interrogation notice text to that
 * same fragment instance.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.fragment.quickinterrogation.InterrogationAddFragment;
import com.rendaro.nethospital.helper.HelpWordsLoader;

/**
 * 提交疑问
 */
@Deprecated
public class InterrogationAddActivity extends BaseActivity {
    private InterrogationAddFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_interrogation_add);

        super.onCreate(savedInstanceState);

        fragment = new InterrogationAddFragment();

        // The Intent's string extras are copied under the same keys, so any missing extra reaches
        // the fragment as null.
        Bundle bundle = new Bundle();
        bundle.putString("illnessConditionType",getIntent().getStringExtra("illnessConditionType"));
        bundle.putString("isCured",getIntent().getStringExtra("isCured"));
        bundle.putString("title",getIntent().getStringExtra("title"));
        bundle.putString("doctorId",getIntent().getStringExtra("doctorId"));
        bundle.putString("orderId",getIntent().getStringExtra("orderId"));
        bundle.putBoolean("isShowSubmitBtn",false);
        fragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_activity_interrogation_add, fragment)
                .commit();

        // Runs only after fragment has been assigned, because the callback writes straight into
        // that field.
        loadNoticeText();
    }


    @Override
    protected void initViews() {

    }

    /**
     * 加载提醒提示语
     */
    private void loadNoticeText() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService result) {
                // A null result leaves the fragment without notices.
                if(result != null){
                    fragment.setNotices(result.getSearchExpert().getInterrogation().getNoticeText());
                }
            }
        });
    }


}
