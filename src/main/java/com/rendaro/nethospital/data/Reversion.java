/*
 * Chat message model carrying identity, type codes, content and timing, plus UI flags for sending,
 * failure, playback, download and a cutoff line. Two messages are equal when their non-empty uuid
 * or their non-empty server id match. hashCode is a constant to stay consistent with that rule.
 * The nested classes describe the structured content that requestContent can hold for rich text,
 * card and prescription messages.
 */
package com.rendaro.nethospital.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.rendaro.nethospital.model.RichTextExtInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 问诊对话中的一条消息（服务器 getReversionList 的 list/oldList 元素，也保存在本地数据库）。
 */
public class Reversion implements Serializable {
    private String id;
    /**
     * equals checks this first and only then falls back to id.
     */
    private String uuid;
    private String interrogationId;
    private String consultId;
    /** 消息类型：1 文字，2 图片，3 语音，4 图文混排，5 推荐卡片，6 视频，7 电子处方 */
    private String msgType;
    /** 发送方：1、3 在左侧，其余在右侧（本端发送为 2），4 为系统消息 */
    private String type;
    /** 文字、文件路径或地址；卡片类消息为 JSON 对象 */
    private Object requestContent;
    private String requestTime;
    /**
     * Display form kept beside the raw requestTime; neither is derived from the other here.
     */
    private String requestTimeFormat;
    private String doctorId;
    private String userIcon;
    /**
     * Kept as a string; no unit or parsing is applied here.
     */
    private String audioDuration;
    private String readStatus;
    private String imgfile;
    private String checkReport;
    /**
     * Stored and returned as the same list instance.
     */
    private List<String> filePath;
    /**
     * These flags default to false; nothing in this class changes them except their setters.
     */
    private boolean sending;
    private boolean sendfail;
    private boolean playing;
    private boolean downloading;
    private boolean showCutoffLine;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getInterrogationId() {
        return interrogationId;
    }

    public void setInterrogationId(String interrogationId) {
        this.interrogationId = interrogationId;
    }

    public String getConsultId() {
        return consultId;
    }

    public void setConsultId(String consultId) {
        this.consultId = consultId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getRequestContent() {
        return requestContent;
    }

    /**
     * Accepts any object; getRequestContentString later returns a String unchanged and turns
     * anything else into JSON text.
     */
    public void setRequestContent(Object requestContent) {
        this.requestContent = requestContent;
    }

    /** 文字内容、文件路径或地址；JSON 内容返回其 JSON 文本 */
    public String getRequestContentString() {
        // A String comes back as is rather than wrapped in JSON quotes, and null stays null.
        if (requestContent == null || requestContent instanceof String) {
            return (String) requestContent;
        }
        // A new Gson is created on each call, and the text follows Gson's own field order and
        // number formats.
        return new Gson().toJson(requestContent);
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestTimeFormat() {
        return requestTimeFormat;
    }

    public void setRequestTimeFormat(String requestTimeFormat) {
        this.requestTimeFormat = requestTimeFormat;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getImgfile() {
        return imgfile;
    }

    public void setImgfile(String imgfile) {
        this.imgfile = imgfile;
    }

    public String getCheckReport() {
        return checkReport;
    }

    public void setCheckReport(String checkReport) {
        this.checkReport = checkReport;
    }

    public List<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(List<String> filePath) {
        this.filePath = filePath;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isSendfail() {
        return sendfail;
    }

    public void setSendfail(boolean sendfail) {
        this.sendfail = sendfail;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isShowCutoffLine() {
        return showCutoffLine;
    }

    public void setShowCutoffLine(boolean showCutoffLine) {
        this.showCutoffLine = showCutoffLine;
    }

    /**
     * 同一条消息：uuid 相同（本地发送的消息与服务器返回的副本），或服务器 id 相同。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof Reversion)) {
            return false;
        }
        Reversion other = (Reversion) o;
        // uuid is tested first: two messages with the same non-empty uuid are equal even if their
        // ids differ.
        if (!TextUtils.isEmpty(uuid) && uuid.equals(other.uuid)) {
            return true;
        }
        // Falls back to the server id; an empty or null id on this object never matches, so two
        // messages with null uuid and null id are unequal.
        return !TextUtils.isEmpty(id) && id.equals(other.id);
    }

    /** equals 按 uuid 或 id 匹配，没有与之一致的字段哈希，故取常量。 */
    @Override
    public int hashCode() {
        // Every instance hashes alike, so hash collections rely on equals alone to tell messages
        // apart.
        return 0;
    }

    /**
     * 图文混排消息内容。
     */
    public static class ChatMsgTypeRiceText {
        private String content;
        /**
         * RichTextExtInfo entries that accompany the content text.
         */
        private List<RichTextExtInfo> extInfo;

        public String getContent() {
            return content;
        }

        public List<RichTextExtInfo> getExtInfo() {
            return extInfo;
        }
    }

    /**
     * 推荐卡片消息内容。
     */
    public static class ChatMsgTypeCard {
        private RichTextExtInfo extInfo;
        private String imgUrl;
        /**
         * Card text as a list of strings, kept beside the image address and the single extInfo.
         */
        private List<String> content;

        public RichTextExtInfo getExtInfo() {
            return extInfo;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public List<String> getContent() {
            return content;
        }
    }

    /**
     * 电子处方消息内容。
     */
    public static class ChatMsgTypeEMR {
        private String title;
        private String content;
        private List<RichTextExtInfo> extInfo;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public List<RichTextExtInfo> getExtInfo() {
            return extInfo;
        }
    }
}
