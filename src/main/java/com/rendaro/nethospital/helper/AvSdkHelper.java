/*
 * Creates the shared video-call SDK instance and the identity data it needs, mapping the stored
 * user id and a doctor id to prefixed call identifiers. getSdk creates and initialises the SDK
 * once, using the video server host read by ServerConfig. getAuthInfo and buildRoomInfo both read
 * the logged-in user id from preferences under "key_user_id", and both treat that user as the
 * patient.
 */
package com.rendaro.nethospital.helper;

import android.text.TextUtils;

import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.sdk.HJAVSDK;
import com.rendaro.avsdk.thirdpartsdk.qav.QavAuthInfo;
import com.rendaro.avsdk.thirdpartsdk.qav.QavsdkControl;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.net.ServerConfig;

/**
 * 负责视频通话相关功能
 *
 */

public class AvSdkHelper {

    /**
     * Created by the first getSdk call and reused by every later call.
     */
    private static HJAVSDK sdk;

    /**
     * 返回底层通话组件，并初始化
     */
    public static HJAVSDK getSdk() {
        if (sdk == null) {
            sdk = new QavsdkControl();
            sdk.setServerHost(ServerConfig.loadVideoServerFromFile());
            sdk.enableLog(false);
            sdk.init(MyApplication.getAppContext());
        }
        return sdk;
    }

    /**
     * 病人ID的前缀
     */
    private static String toPatientId(String id) {
        return TextUtils.isEmpty(id) ? "" : "p_" + id;
    }

    /**
     * 医生ID的前缀
     */
    private static String toDoctorId(String id) {
        return TextUtils.isEmpty(id) ? "" : "d_" + id;
    }

    /**
     * 获取登录信息，用于登录Sdk
     */
    public static QavAuthInfo getAuthInfo() {
        String selfId = PreferenceHelper.getPreferences().getString("key_user_id", "");
        QavAuthInfo authInfo = new QavAuthInfo();
        authInfo.setIdentifier(toPatientId(selfId));
        // The app id and account type are fixed values passed to the SDK unchanged.
        authInfo.setAppId(1400004311);
        authInfo.setAccountType(String.valueOf(2221));
        return authInfo;
    }

    /**
     * 当前登录用户为病人
     *
     * @param doctorId  医生ID
     */
    public static RoomInfo buildRoomInfo(boolean isCallerInSelf, String doctorId) {
        // Delegates with an empty video consultation id.
        return buildRoomInfo(isCallerInSelf, doctorId, "");
    }

    /**
     * @param doctorId  医生ID
     * @param avideoId  视频问诊ID
     */
    public static RoomInfo buildRoomInfo(boolean isCallerInSelf, String doctorId, String avideoId) {
        String selfId = PreferenceHelper.getPreferences().getString("key_user_id", "");
        RoomInfo roomInfo = new RoomInfo();
        // With no doctor id or no stored user id, the RoomInfo is returned with none of its fields
        // set.
        if (TextUtils.isEmpty(doctorId) || TextUtils.isEmpty(selfId))
            return roomInfo;
        roomInfo.setAvideoId(avideoId);
        roomInfo.setSelfId(toPatientId(selfId));
        // The caller flag only sets the direction. With true, from is "p_<self>" and to is
        // "d_<doctor>"; with false the two are swapped. selfId is the patient id in both cases.
        if (isCallerInSelf) {
            roomInfo.setFromId(toPatientId(selfId));
            roomInfo.setToId(toDoctorId(doctorId));
        } else {
            roomInfo.setFromId(toDoctorId(doctorId));
            roomInfo.setToId(toPatientId(selfId));
        }
        return roomInfo;
    }
}
