/*
 * Hosts an InterrogationAddFragment for a team. It copies the teamId, title, illnessConditionType
 * and isCured intent extras into the fragment's arguments and adds the fragment to the layout's
 * container.
 */
package com.rendaro.nethospital.activity.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.fragment.quickinterrogation.InterrogationAddFragment;

@Deprecated
public class TeamInterrogationAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_interrogation_add);
        super.onCreate(savedInstanceState);
        final Fragment fragment = new InterrogationAddFragment();
        final Bundle arguments = new Bundle();

        arguments.putString("teamId",getIntent().getStringExtra("teamId"));
        arguments.putString("title",getIntent().getStringExtra("title"));
        arguments.putString("illnessConditionType",getIntent().getStringExtra("illnessConditionType"));
        arguments.putString("isCured",getIntent().getStringExtra("isCured"));

        fragment.setArguments(arguments);
        // The fragment is added only on a first start; after recreation the FragmentManager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_interrogation_add,fragment).commit();
        }
    }

    @Override
    protected void initViews() {

    }
}
