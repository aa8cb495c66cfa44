/*
 * Hosts a VideoAddFragment for a team. It copies the teamId, title, illnessConditionType, isCured
 * and isSickLeave intent extras into the fragment's arguments and adds the fragment to the
 * layout's container.
 */
package com.rendaro.nethospital.activity.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.fragment.quickinterrogation.VideoAddFragment;

@Deprecated
public class TeamVideoInterrogationAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_videointerrogation_add);
        super.onCreate(savedInstanceState);
        final Fragment fragment = new VideoAddFragment();
        Bundle arguments = new Bundle();
        arguments.putString("teamId",getIntent().getStringExtra("teamId"));
        arguments.putString("title",getIntent().getStringExtra("title"));
        arguments.putString("illnessConditionType",getIntent().getStringExtra("illnessConditionType"));
        arguments.putString("isCured",getIntent().getStringExtra("isCured"));
        // isSickLeave is the one extra this screen forwards beyond those of the text interrogation
        // screen.
        arguments.putString("isSickLeave",getIntent().getStringExtra("isSickLeave"));

        fragment.setArguments(arguments);
        // Added only on a first start, since after recreation the FragmentManager restores the
        // fragment and a second add would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_videointerrogation_add,fragment).commit();
        }
    }

    @Override
    protected void initViews() {

    }
}
