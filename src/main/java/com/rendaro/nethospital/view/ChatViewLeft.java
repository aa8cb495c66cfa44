/*
 * Supplies ChatMessageView with the left-side resources it asks for: the message layout, the
 * audio-playing animation drawable and the default drawable.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rendaro.nethospital.R;

public class ChatViewLeft extends ChatMessageView {

    public ChatViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getAnimationDrawableId() {
        return R.drawable.bg_audio_play_left;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatleft;
    }

    @Override
    protected int getDefaultDrawableId() {
        return R.drawable.ico_tayuyin3;
    }

}
