package com.umeng.fb.model;

/** Stand-in for the Umeng feedback SDK's Reply (not served): one message of a conversation. */
public class Reply {

    public String type;
    public String content;
    public String status;
    public long created_at;

    Reply(String type, String content, String status, long createdAt) {
        this.type = type;
        this.content = content;
        this.status = status;
        this.created_at = createdAt;
    }
}
