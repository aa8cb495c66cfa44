/*
 * Customises the ShareSDK authorization page by hiding the ShareSDK logo once the page is created.
 */
package com.rendaro.nethospital.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.rendaro.nethospital.NoProguard;

public class MyAdapter extends AuthorizeAdapter implements NoProguard {
    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }
}
