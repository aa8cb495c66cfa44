/*
 * Server host and relative API paths. BaseRequest prepends SERVER_HOST to any path starting with
 * "/", and since the field is not final, reassigning it redirects all later relative requests.
 */
package com.rendaro.avsdk.net;

public class Protocol {
    public static String SERVER_HOST = "https://avideo-api.example";//正式环境
    //检查视频通话状态
    public static final String IS_AVIDEO_VALID = "/api/avideo/isAvideoValid";
    //开房间
    public static final String CREATE_AVIDEO = "/api/avideo/createAvideo";
    //记录通话事件
    public static final String SAVE_AVIDEO_CALL = "/api/avideo/saveAvideoCall";
    //心跳
    public static final String HEART_BREAK = "/api/avideo/heartbreak";
    //鉴权
    public static final String GET_QAV_SIG = "/api/avideo/getQAVSig";
}
