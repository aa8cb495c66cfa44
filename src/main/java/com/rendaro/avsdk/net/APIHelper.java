/*
 * Issues the SDK's video-call requests to the server: validity check, room creation, call-event
 * logging and heartbeat. Each method builds a form-parameter map, hands it with a Protocol path to
 * a new BaseRequest, and gets the parsed HttpRequestResponse back asynchronously in an
 * OnParseHttpResponse. The validity check and room creation translate the result flag and data
 * payload into the caller's callback with HJavsdkError codes, while event logging and heartbeat
 * ignore the reply. One lazily created instance is shared through getInstance.
 */
package com.rendaro.avsdk.net;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.callback.CreateRoomCallback;
import com.rendaro.avsdk.data.HJavsdkError;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class APIHelper {
    private static final String TAG = "APIHelper";
    private static APIHelper instance;

    private APIHelper() {

    }

    public static APIHelper getInstance() {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    /**
     * Gson target for the data payload of the validity check; both fields arrive as strings.
     */
    class CheckAvideoValid {
        @SerializedName("avideo_user_num")
        private String avideouserNum;
        @SerializedName("is_available")
        private String isAVailable;

        public String getAvideouserNum() {
            return avideouserNum;
        }

        public void setAvideouserNum(String avideouserNum) {
            this.avideouserNum = avideouserNum;
        }

        public String getIsAVailable() {
            return isAVailable;
        }

        /**
         * Only the exact string "1" counts as available; null, "0" or "true" do not.
         */
        public boolean isAVAilable() {
            return "1".equals(getIsAVailable());
        }

        public void setIsAVailable(String isAVailable) {
            this.isAVailable = isAVailable;
        }
    }

    /**
     * 检车视频的有效性
     * 判断视频通话是否有效
     *
     * @param roomInfo
     * @param callback
     */
    public void isAvideoValid(RoomInfo roomInfo, final CheckAvideoValidCallback callback) {
        LOG.d(TAG, "isAvideoValid");
        // A null room is reported as failed synchronously with the generic FAILED code, and no
        // request is made.
        if (roomInfo == null) {
            if (callback != null) {
                callback.onCheckAvideoValidCompleted(false, HJavsdkError.ERROR_CODE_FAILED, HJavsdkError.ERROR_MSG_FAILED);
            }
            return;
        }
        LOG.d(TAG, "isAvideoValid roomInfo " + roomInfo);
        Map<String, String> params = new HashMap<>();
        // The server identifies the call by avideo_id and the asking user by uid; BaseRequest
        // leaves null or empty values out of the form instead of sending them.
        params.put("avideo_id", roomInfo.getAvideoId());
        params.put("uid", roomInfo.getSelfId());

        new BaseRequest().doAsyncHttpFormPost(Protocol.IS_AVIDEO_VALID, params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                // A false result covers transport failures, server replies with result false, and
                // unparsable bodies; all of these are reported here as CONN_TIMEOUT.
                if (httpRequestResponse.result) {
                    // Missing or malformed data makes gsonParse return null, which falls into the
                    // not-available branch.
                    CheckAvideoValid checkAvideoValid = new BaseRequest().gsonParse(httpRequestResponse.data, CheckAvideoValid.class);
                    if (checkAvideoValid == null || !checkAvideoValid.isAVAilable()) {
                        if (callback != null) {
                            callback.onCheckAvideoValidCompleted(false, HJavsdkError.ERROR_CODE_FAILED, HJavsdkError.ERROR_MSG_FAILED);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCheckAvideoValidCompleted(true, HJavsdkError.ERROR_CODE_OK, HJavsdkError.ERROR_MSG_OK);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onCheckAvideoValidCompleted(false, HJavsdkError.ERROR_CODE_CONN_TIMEOUT, HJavsdkError.ERROR_MSG_CONN_TIMEOUT);
                    }
                }
            }
        });
    }

    /**
     * 开房间
     *
     * @param roomInfo 来电者和被叫者的UID
     */
    public void createRoom(final RoomInfo roomInfo, final CreateRoomCallback callback) {
        LOG.d(TAG, "createRoom");
        // A null room fails synchronously, before any request is made.
        if (roomInfo == null) {
            if (callback != null) {
                callback.onFailed(HJavsdkError.ERROR_CODE_FAILED, HJavsdkError.ERROR_MSG_FAILED);
            }
            return;
        }
        // Both caller and callee ids are required, because they are the only parameters this
        // request sends.
        if (TextUtils.isEmpty(roomInfo.getFromId()) || TextUtils.isEmpty(roomInfo.getToId())) {
            if (callback != null) {
                callback.onFailed(HJavsdkError.ERROR_CODE_FAILED, HJavsdkError.ERROR_MSG_FAILED);
            }
            return;
        }
        LOG.d(TAG, "createRoom " + roomInfo);
        Map<String, String> params = new HashMap<>();
        params.put("from_uid", roomInfo.getFromId());
        params.put("to_uid", roomInfo.getToId());
        new BaseRequest().doAsyncHttpFormPost(Protocol.CREATE_AVIDEO, params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                if (httpRequestResponse.result) {
                    // The reply data is parsed as a RoomInfo only to read its avideo_id; the other
                    // ids come from the caller's object.
                    RoomInfo cAvideo = new BaseRequest().gsonParse(httpRequestResponse.data, RoomInfo.class);
                    if (cAvideo == null) {
                        if (callback != null) {
                            callback.onFailed(HJavsdkError.ERROR_CODE_FAILED, HJavsdkError.ERROR_MSG_FAILED);
                        }
                    } else {
                        // An avideo_id that is missing, non-numeric or "0" parses to 0 and counts
                        // as failure.
                        if (cAvideo.getAvideoIdInt() == 0) {
                            if (callback != null) {
                                callback.onFailed(HJavsdkError.ERROR_CODE_FAILED, HJavsdkError.ERROR_MSG_FAILED);
                            }
                        } else {
                            // The caller's RoomInfo is updated in place and passed back, so the
                            // same object now carries the new call id.
                            roomInfo.setAvideoId(cAvideo.getAvideoId());
                            if (callback != null) {
                                callback.onSuccessed(roomInfo);
                            }
                        }
                    }
                } else {
                    // Here a false result is reported with the generic FAILED code rather than
                    // CONN_TIMEOUT.
                    if (callback != null) {
                        callback.onFailed(HJavsdkError.ERROR_CODE_FAILED, HJavsdkError.ERROR_MSG_FAILED);
                    }
                }
            }
        });
    }

    /**
     * 记录视频通话过程中的事件
     * 例如A呼叫B，B点击了接听
     * 例如A呼叫B，B点击了拒绝
     * 例如A呼叫B，B超过指定时间无操作
     * 例如A呼叫B，A点击了挂断
     *
     * @param avideoId
     * @param uid
     * @param callType 通话类型（1表示主叫方对另一方进行呼叫；2表示任意一方挂断电话；3表示被叫方接听电话；4表示被叫方拒绝电话；5表示双方都进入房间(开启视频)；6表示双方都离开房间(挂断视频)
     */
    public void saveAvideoCall(String avideoId, String uid, String callType) {
        LOG.d(TAG, "saveAvideoCall");
        // Empty arguments skip the request silently and the reply is discarded, so callers never
        // learn whether the event was recorded; a call would pass, for example, "1" for a call
        // placed by the caller.
        if (TextUtils.isEmpty(avideoId) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(callType)) {
            return;
        }
        LOG.d(TAG, "saveAvideoCall avideoId " + avideoId + " uid " + uid + " callType " + callType);
        Map<String, String> params = new HashMap<>();
        params.put("avideo_id", avideoId);
        params.put("uid", uid);
        params.put("call_type", callType);

        new BaseRequest().doAsyncHttpFormPost(Protocol.SAVE_AVIDEO_CALL, params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {

            }
        });
    }

    /**
     * 心跳
     *
     * @param avideoId
     */
    public void heartBreak(String avideoId) {
        // avideoId is not checked first; a null or empty id is left out of the form by
        // BaseRequest, so only the global ak field is sent.
        Map<String, String> params = new HashMap<>();
        params.put("avideo_id", avideoId);

        new BaseRequest().doAsyncHttpFormPost(Protocol.HEART_BREAK, params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {

            }
        });
    }
}
