/*
 * Hosts an ApplyAddFragment form and feeds it the launch parameters. The static start helpers and
 * ApplyServiceBuilder pack a title, a "from" code and optional doctor, team, medicine or source
 * ids into the intent. onCreate copies these into the fragment's arguments when it creates the
 * fragment. The "提交" title-bar button delegates submission to the fragment. Notice text arrives
 * asynchronously from the help words, and the section used is chosen by the same "from" code that
 * also picks the analytics event on first resume.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.fragment.quickinterrogation.ApplyAddFragment;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.AnalyticsUtil;

public class ApplyServiceActivity extends BaseActivity implements View.OnClickListener {

    private ApplyAddFragment applyFragment;

    public Button rightButton;

    public static void startWithBuilder(Context activity, ApplyServiceBuilder builder) {
        activity.startActivity(builder.toIntent(activity));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_service);
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager may already hold the fragment. It is
        // then reused with its original arguments, and the freshly built bundle is discarded.
        applyFragment = (ApplyAddFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_apply_service);
        boolean isNewFragment = applyFragment == null;
        if (isNewFragment) {
            applyFragment = new ApplyAddFragment();
        }
        Bundle bundle = new Bundle();
        // Stored in a field because the help-words callback in loadNoticeText reads it later. It
        // is 0 when the extra is absent.
        from = getIntent().getIntExtra("from", 0);
        bundle.putInt("from", from);
        bundle.putString("doctorId", getIntent().getStringExtra("doctorId"));
        bundle.putString("teamId", getIntent().getStringExtra("teamId"));
        bundle.putString("medicineId", getIntent().getStringExtra("medicineId"));
        bundle.putString("source", getIntent().getStringExtra("source"));
        if (isNewFragment) {
            applyFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_apply_service, applyFragment).commit();
        }
        // Called after applyFragment is assigned, because the asynchronous callback writes the
        // notices straight into it.
        loadNoticeText();
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setOnClickListener(this);
        rightButton.setText("提交");
        rightButton.setVisibility(View.VISIBLE);
        setBackButtonVisible(true);
        setTitleText(title);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // A "from" code of 3012 records "Consult_ForPrescribe". Every other code, including the
        // default 0, records "WriteIllnessInfo".
        if (3012 == getIntent().getIntExtra("from", 0)) {
            AnalyticsUtil.trackEvent(this, "Consult_ForPrescribe");
        } else {
            AnalyticsUtil.trackEvent(this, "WriteIllnessInfo");
        }
    }

    private int from;

    private void loadNoticeText() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                // Mapping: 3011 uses the index interrogation notice, 3012 the index video notice,
                // 3010 the search-expert video notice and 3009 the search-expert interrogation
                // notice. Any other code, or null help words, leaves the fragment's notices
                // untouched.
                if (helpWords != null) {
                    if (3011 == from) {
                        applyFragment.setNotices(helpWords.getIndexInterrogation().getNoticeText());
                    } else if (3012 == from) {
                        applyFragment.setNotices(helpWords.getIndexVideoInterrogation().getNoticeText());
                    } else if (3010 == from) {
                        applyFragment.setNotices(helpWords.getSearchExpert().getVideoInterrogation().getNoticeText());
                    } else if (3009 == from) {
                        applyFragment.setNotices(helpWords.getSearchExpert().getInterrogation().getNoticeText());
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
                // Validation and sending are left entirely to the fragment.
                applyFragment.submit();
                break;
            default:
                break;
        }
    }

    /**
     * Empty ids are left out of the intent, so the activity reads null for them.
     */
    public static void startWithDoctorTeam(Context context, String title, int from, String doctorId, String teamId) {
        Intent intent = new Intent(context, ApplyServiceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(teamId)) {
            intent.putExtra("teamId", teamId);
        }
        if (!TextUtils.isEmpty(doctorId)) {
            intent.putExtra("doctorId", doctorId);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the other helpers, but carries a medicine id instead of doctor and team ids.
     */
    public static void startWithMedicine(Context context, String title, int from, String medicineId) {
        Intent intent = new Intent(context, ApplyServiceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(medicineId)) {
            intent.putExtra("medicineId", medicineId);
        }
        context.startActivity(intent);
    }

    /**
     * Carries a source string, omitted when empty, instead of any ids.
     */
    public static void startWithSource(Context context, String title, int from,String source) {
        Intent intent = new Intent(context, ApplyServiceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("source", source);
        }
        context.startActivity(intent);
    }

    /**
     * Identical to startWithDoctorTeam, except that it takes an Activity rather than a general
     * Context.
     */
    public static void startFromActivity(Activity context, String title, int from, String doctorId, String teamId) {
        Intent intent = new Intent(context, ApplyServiceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        if (!TextUtils.isEmpty(teamId)) {
            intent.putExtra("teamId", teamId);
        }
        if (!TextUtils.isEmpty(doctorId)) {
            intent.putExtra("doctorId", doctorId);
        }
        context.startActivity(intent);
    }


    /**
     * Only title, from and source have setters. toIntent writes all six extras even when they are
     * unset, whereas the static helpers skip empty ids. Either way the activity's getStringExtra
     * calls return null for them.
     */
    public static class ApplyServiceBuilder {

        private String title;

        private int from;

        private String source;

        private String doctorId;

        private String teamId;

        private String medicineId;


        public ApplyServiceBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ApplyServiceBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        public ApplyServiceBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public Intent toIntent(Context activity) {
            Intent intent = new Intent(activity, ApplyServiceActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("from", from);
            intent.putExtra("doctorId", doctorId);
            intent.putExtra("teamId", teamId);
            intent.putExtra("medicineId", medicineId);
            intent.putExtra("source", source);
            return intent;
        }

    }
}
