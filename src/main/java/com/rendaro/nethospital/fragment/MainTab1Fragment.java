/*
 * Inflates a home-tab layout and wires click listeners onto its tab areas: the first area opens
 * the online consultation list screen and the second opens the section list screen for finding a
 * doctor.
 */
package com.rendaro.nethospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.finddoctor.SectionListActivity;
import com.rendaro.nethospital.activity.netconsult.NetConsultListActivity;

/**
 * 主页tab1 fragment
 */
@Deprecated
public class MainTab1Fragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_main_tab1, container, false);

        initViews(view);

        return view;
    }

    /**
     * Works on the view passed in rather than getView(), which is still null while onCreateView
     * has not yet returned.
     */
    private void initViews(View parentView) {

        parentView.findViewById(R.id.layout_fragment_main_tab1_tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the application context, but startActivity on the
                // fragment still launches it through the host activity.
                Intent intent = new Intent(MyApplication.getAppContext(), NetConsultListActivity.class);
                startActivity(intent);
            }
        });

        parentView.findViewById(R.id.layout_fragment_main_tab1_tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getAppContext(), SectionListActivity.class);
                startActivity(intent);
            }
        });

        parentView.findViewById(R.id.layout_fragment_main_tab1_tab3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
