/*
 * Requests or releases transient audio focus on the music stream with no focus listener; a null
 * context makes it do nothing.
 */
package com.rendaro.nethospital.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {

    @TargetApi(8)
    public static void setAudioFocus(Context context, boolean gainFoucus) {
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context
                .AUDIO_SERVICE);
        if (gainFoucus) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }
}
