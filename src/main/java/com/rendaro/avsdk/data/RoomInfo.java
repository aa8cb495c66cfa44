/*
 * Describes one video call between two users: the server-assigned call id, the local user, and the
 * caller and callee ids. Gson fills avideoId, fromId and toId from the JSON keys avideo_id,
 * from_uid and to_uid, while selfId is usually set locally. The remote-id lookup and the
 * membership check compare selfId against both ends, and the parcel methods carry all four fields.
 */
package com.rendaro.avsdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rendaro.avsdk.util.LOG;

public class RoomInfo implements Parcelable {
    @SerializedName("avideo_id")
    private String avideoId;
    /**
     * Id of the local user; getRemoteId and isAllowedId give meaningful answers only after it is
     * set.
     */
    private String selfId;
    @SerializedName("from_uid")
    private String fromId;

    public String getSelfId() {
        return selfId;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    /**
     * 返回对方的ID
     *
     * @return 如果返回空字符串，说明当前selfId设置错误
     */
    public String getRemoteId() {
        if (TextUtils.isEmpty(selfId)) {
            return "";
        }
        // When selfId matches neither end, fromId is returned anyway; for example, selfId "c",
        // from "a" and to "b" gives "a".
        if (selfId.equals(fromId)) {
            return toId;
        } else {
            return fromId;
        }
    }

    /**
     * 判断当前用户，是否属于当前这一次视频聊天
     */
    public boolean isAllowedId() {
        // All three ids must be non-empty and selfId must equal one end; for example, self "b",
        // from "a" and to "b" passes.
        if (TextUtils.isEmpty(selfId) || TextUtils.isEmpty(fromId) || TextUtils.isEmpty(toId)
                || (!selfId.equals(fromId) && !selfId.equals(toId))) {
            return false;
        }
        return true;
    }

    public String getAvideoId() {
        return avideoId;
    }

    /**
     * Returns 0 when avideoId is not a decimal int, for example "abc" or null, while "42" gives
     * 42; APIHelper.createRoom treats 0 as failure.
     */
    public int getAvideoIdInt() {
        int id = 0;
        try {
            id = Integer.valueOf(getAvideoId());
        } catch (NumberFormatException e) {
            LOG.e(e.getMessage());
        }
        return id;
    }

    public void setAvideoId(String avideoId) {
        this.avideoId = avideoId;
    }

    @SerializedName("to_uid")
    private String toId;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    @Override
    public String toString() {
        return "{avideoId:" + avideoId + ",selfId:" + selfId + ",fromId:" + fromId + ",toId:" + toId + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR (avideoId, selfId, fromId, toId),
        // or the fields are restored into the wrong properties.
        dest.writeString(avideoId);
        dest.writeString(selfId);
        dest.writeString(fromId);
        dest.writeString(toId);
    }

    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel in) {
            RoomInfo info = new RoomInfo();
            info.setAvideoId(in.readString());
            info.setSelfId(in.readString());
            info.setFromId(in.readString());
            info.setToId(in.readString());
            return info;
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
}
