/*
 * A slide show image that also knows where a tap should lead: IntentRouter builds the intent from
 * the jump type and value.
 */
package com.rendaro.nethospital.data;

import android.app.Activity;
import android.content.Intent;
import com.rendaro.nethospital.helper.IntentRouter;

/**
 * 药店轮播图（Lunbo）：图片 imagePath，点击按 jumpType 跳转到 jumpValue。
 */
public class CarouselPhoto extends BaseSlideShow {
    private String imagePath;
    private String jumpType;
    private String jumpValue;

    @Override
    public String getImagePath() {
        return imagePath;
    }

    /** 打开轮播图指向的页面 */
    public void handleClickEvent(Activity activity) {
        Intent intent = IntentRouter.createIntent(activity, jumpType, jumpValue);
        // A null intent means the tap is ignored.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
