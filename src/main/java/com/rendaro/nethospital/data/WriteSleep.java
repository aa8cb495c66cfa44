package com.rendaro.nethospital.data;

/**
 * 一条待保存的睡眠记录（时长、质量）。
 */
public class WriteSleep {
    private String sleepDuration;
    private String sleepQuality;

    public String getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(String sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public String getSleepQuality() {
        return sleepQuality;
    }

    public void setSleepQuality(String sleepQuality) {
        this.sleepQuality = sleepQuality;
    }
}
