/*
 * Holds a video session serial plus the video host and port, together with the doctor's name, ID
 * and level name, all as plain mutable strings. The port is a String, so a caller needing a number
 * must parse it. Nothing here checks that host and port are set together.
 */
package com.rendaro.nethospital.data;

public class ConverientInfo {
    private String serial;
    private String videohost;
    private String videoport;
    private String doctorName;
    private String doctorId;
    private String levelName;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getVideohost() {
        return videohost;
    }


    public void setVideohost(String videohost) {
        this.videohost = videohost;
    }

    public String getVideoport() {
        return videoport;
    }

    public void setVideoport(String videoport) {
        this.videoport = videoport;
    }
}
