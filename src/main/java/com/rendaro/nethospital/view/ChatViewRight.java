/*
 * Supplies ChatMessageView with the right-side resources it asks for: the message layout, the
 * audio-playing animation drawable and the default drawable.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rendaro.nethospital.R;

public class ChatViewRight extends ChatMessageView {

    public ChatViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getAnimationDrawableId() {
        return R.drawable.bg_audio_play_right;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatright;
    }

    @Override
    protected int getDefaultDrawableId() {
        return R.drawable.ico_woyuyin3;
    }

}
