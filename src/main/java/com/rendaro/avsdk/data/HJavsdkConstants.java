/*
 * Shared SDK constants: version identifiers, integer booleans, error codes, camera selectors,
 * member event codes, and the call-type strings that APIHelper.saveAvideoCall posts as its
 * call_type form field.
 */
package com.rendaro.avsdk.data;

public class HJavsdkConstants {

    public static final String VERSION_NAME = "1.1.0";
    public static final int VERSION_CODE = 5;

    /**
     * TRUE and FALSE encode flags as the ints 1 and 0 rather than as Java booleans.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /**
     * SDK error codes are offsets from this large negative base, so ERROR_NULL_POINTER is
     * -99999998 and stays apart from the small non-negative result codes in HJavsdkError.
     */
    public static final int ERROR_BASE = -99999999;
    public static final int ERROR_NULL_POINTER = ERROR_BASE + 1;
    /**
     * The camera values are plain ints, so any value other than 0 or 1 has no named meaning here.
     */
    public static final int CAMERA_TYPE_FRONT = 0;
    public static final int CAMERA_TYPE_BACK = 1;

    /**
     * 有成员进入房间
     */
    public static final int EVENT_MEMBER_ENTER_ROOM = 1;
    /**
     * 有成员离开房间
     */
    public static final int EVENT_MEMBER_EXIT_ROOM = 2;
    /**
     * 有成员打开摄像头
     */
    public static final int EVENT_MEMBER_OPEN_CAMERA = 3;
    /**
     * 有成员关闭摄像头
     */
    public static final int EVENT_MEMBER_CLOSE_CAMERA = 4;
    /**
     * 有成员打开麦克风
     */
    public static final int EVENT_MEMBER_OPEN_AUDIO = 5;
    /**
     * 有成员关闭麦克风
     */
    public static final int EVENT_MEMBER_CLOSE_AUDIO = 6;
    /**
     * 呼叫类型 主叫方对另一方进行呼叫
     */
    public static final String CALL_TYPE_FROM_CALL = "1";
    /**
     * 呼叫类型 任意一方挂断电话
     */
    public static final String CALL_TYPE_ALL_HANGUP = "2";
    /**
     * 呼叫类型 被叫方接听电话
     */
    public static final String CALL_TYPE_TO_ANSWER = "3";
    /**
     * 呼叫类型 被叫方拒绝电话
     */
    public static final String CALL_TYPE_TO_REJECT = "4";
    /**
     * 呼叫类型 双方都进入房间(开启视频)
     */
    public static final String CALL_TYPE_ALL_ENTER_ROOM = "5";
    /**
     * 呼叫类型 双方都离开房间(挂断视频)
     */
    public static final String CALL_TYPE_ALL_EXIT_ROOM = "6";
}
