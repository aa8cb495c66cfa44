/*
 * Result codes paired with messages that APIHelper passes to its callbacks; 0 means success, and
 * both the OK and the FAILED messages are empty strings.
 */
package com.rendaro.avsdk.data;

public class HJavsdkError {

    public static final int ERROR_CODE_OK = 0;
    public static final String ERROR_MSG_OK = "";

    public static final int ERROR_CODE_FAILED = 1;
    public static final String ERROR_MSG_FAILED = "";

    /**
     * 连接超时
     */
    public static final int ERROR_CODE_CONN_TIMEOUT = 2;
    public static final String ERROR_MSG_CONN_TIMEOUT = "网络连接超时";
    public static final int ERROR_CODE_USER_LAWLESS = 3;
    /**
     * 该用户不在视频通话中
     */
    public static final String ERROR_MSG_USER_LAWLESS = "用户不属于这次视频会话";
}
