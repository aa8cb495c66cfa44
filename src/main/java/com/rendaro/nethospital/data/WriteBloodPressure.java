package com.rendaro.nethospital.data;

/**
 * 一条待保存的血压记录（收缩压、舒张压、时间）。
 */
public class WriteBloodPressure {
    private String systolicBloodPressure;
    private String diastolicBloodPressure;
    private String time;

    public String getSystolicBloodPressure() {
        return systolicBloodPressure;
    }

    public void setSystolicBloodPressure(String systolicBloodPressure) {
        this.systolicBloodPressure = systolicBloodPressure;
    }

    public String getDiastolicBloodPressure() {
        return diastolicBloodPressure;
    }

    public void setDiastolicBloodPressure(String diastolicBloodPressure) {
        this.diastolicBloodPressure = diastolicBloodPressure;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
