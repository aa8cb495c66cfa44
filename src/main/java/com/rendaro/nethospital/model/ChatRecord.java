/*
 * Abstract chat message whose subclasses supply sender details, request time and text, and define
 * update, which takes another record and returns a boolean.
 */
package com.rendaro.nethospital.model;

/**
 * 聊天记录。
 */
public abstract class ChatRecord extends BaseModel {

    public abstract String getRoleId();

    public abstract String getRoleName();

    public abstract String getRoleType();

    public abstract String getRoleAvatar();

    public abstract String getRequestTime();

    public abstract String getMsgContent();

    public abstract boolean update(ChatRecord record);


}
