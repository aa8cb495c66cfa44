/*
 * Forwards both pull gestures to RetinueDoctorActivity.loadDoctorsFor for the same activity,
 * passing true for a pull down and false for a pull up. No other state is kept here.
 */
package com.rendaro.nethospital.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 随诊医生列表的刷新：下拉从第一页重新加载，上拉加载下一页
 */
class DoctorRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final RetinueDoctorActivity activity;

    DoctorRefreshListener(RetinueDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        RetinueDoctorActivity.loadDoctorsFor(activity, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        RetinueDoctorActivity.loadDoctorsFor(activity, false);
    }
}
