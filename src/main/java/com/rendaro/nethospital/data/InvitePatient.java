/*
 * Holds invitation content for a patient: a display text, a long and a short link, SMS text, a
 * title and link text, each stored and returned as given with no checks.
 */
package com.rendaro.nethospital.data;

public class InvitePatient {


    private String patientInviteInfoShow;

    public String getPatientInviteInfoShow() {
        return patientInviteInfoShow;
    }

    public void setPatientInviteInfoShow(String patientInviteInfoShow) {
        this.patientInviteInfoShow = patientInviteInfoShow;
    }

    /**
     * These fields are declared after the first accessor pair but behave the same; tinyurl is
     * never derived from longurl, so both must be set separately.
     */
    private String longurl;
    private String smsContent;
    private String tinyurl;
    private String title;
    private String urlContent;

    public String getLongurl() {
        return longurl;
    }

    public void setLongurl(String longurl) {
        this.longurl = longurl;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getTinyurl() {
        return tinyurl;
    }

    public void setTinyurl(String tinyurl) {
        this.tinyurl = tinyurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlContent() {
        return urlContent;
    }

    public void setUrlContent(String urlContent) {
        this.urlContent = urlContent;
    }
}
