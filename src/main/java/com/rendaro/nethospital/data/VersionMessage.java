/*
 * Result of a version check: a status String, the version, a message and an address, all
 * read-only. Serializable, so it can be written with standard Java serialization.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;

/**
 * 新版本信息（getVersion）：updatestatus 为 "0" 表示已是最新。
 */
public class VersionMessage implements Serializable {
    private String updatestatus;
    private String version;
    private String msg;
    private String url;

    public String getUpdatestatus() {
        return updatestatus;
    }

    public String getVersion() {
        return version;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
