package com.rendaro.nethospital.data;

/**
 * 一条待保存的心率记录。
 */
public class WriteHeartRate {
    private String heartRate;
    private String time;

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
