/*
 * Carries one pass-through message's ids, package, client id and raw payload bytes exactly as
 * passed to the constructor.
 */
package com.igexin.sdk.message;

/** Stand-in for the Getui push SDK's GTTransmitMessage (not served): one pass-through message. */
public class GTTransmitMessage {

    private final String appid;
    private final String taskId;
    private final String messageId;
    private final String pkgName;
    private final String clientId;
    private final byte[] payload;

    public GTTransmitMessage(String appid, String taskId, String messageId, String pkgName,
                             String clientId, byte[] payload) {
        this.appid = appid;
        this.taskId = taskId;
        this.messageId = messageId;
        this.pkgName = pkgName;
        this.clientId = clientId;
        this.payload = payload;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
