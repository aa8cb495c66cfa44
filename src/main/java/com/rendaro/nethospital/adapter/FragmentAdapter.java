/*
 * Pager adapter that serves a fixed list of fragments and titles page i with the category name of
 * channels.get(i). Both lists are kept by reference, and the page count comes from fragments
 * alone, so channels needs at least as many entries.
 */
package com.rendaro.nethospital.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rendaro.nethospital.data.Channel;

import java.util.List;

/**
 * 会员商城tab适配器
 *
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

    // 界面列表
    private List<Fragment> fragments;
    private List<Channel> channels;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments,List<Channel> channels) {
        super(fm);

        this.fragments = fragments;
        this.channels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Channel channel = channels.get(position);
        return channel.getCategoryName();
    }

}
