/*
 * Gson type token whose type argument, VideoInterrogationDetail, is read from this subclass's
 * generic superclass.
 */
package com.rendaro.nethospital.activity;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.data.VideoInterrogationDetail;

class InterrogationDetailTypeToken extends TypeToken<VideoInterrogationDetail> {
    InterrogationDetailTypeToken(VideointerrogationDetailActivity activity) {
    }
}
