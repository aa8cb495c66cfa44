/*
 * Carries a single value back from the consultation request, its interrogation id.
 */
package com.rendaro.nethospital.data;

/**
 * 提交问诊的结果（addConsult）。
 */
public class ApplyDetail {
    private String interrogationId;

    public String getInterrogationId() {
        return interrogationId;
    }
}
