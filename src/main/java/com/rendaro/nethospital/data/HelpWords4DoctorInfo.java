/*
 * Carries three title and text pairs of display strings, one pair each for follow-up,
 * interrogation and video interrogation, with plain getters and setters and no logic.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

/**
 * Every field is a nullable String with no default, so a pair that is never set reads back as null
 * title and text rather than empty strings.
 */
public class HelpWords4DoctorInfo implements NoProguard {
    private String followupTitle;
    private String followup;
    private String interrogationTitle;
    /**
     * Both video fields keep the lowercase spelling videointerrogation, and their accessors
     * getVideointerrogationTitle and getVideointerrogation follow it, so callers must use that
     * exact casing.
     */
    private String videointerrogationTitle;
    private String interrogation;
    private String videointerrogation;

    public String getFollowupTitle() {
        return followupTitle;
    }

    public void setFollowupTitle(String followupTitle) {
        this.followupTitle = followupTitle;
    }

    public String getFollowup() {
        return followup;
    }

    public void setFollowup(String followup) {
        this.followup = followup;
    }

    public String getInterrogationTitle() {
        return interrogationTitle;
    }

    public void setInterrogationTitle(String interrogationTitle) {
        this.interrogationTitle = interrogationTitle;
    }

    public String getVideointerrogationTitle() {
        return videointerrogationTitle;
    }

    public void setVideointerrogationTitle(String videointerrogationTitle) {
        this.videointerrogationTitle = videointerrogationTitle;
    }

    public String getInterrogation() {
        return interrogation;
    }

    public void setInterrogation(String interrogation) {
        this.interrogation = interrogation;
    }

    public String getVideointerrogation() {
        return videointerrogation;
    }

    public void setVideointerrogation(String videointerrogation) {
        this.videointerrogation = videointerrogation;
    }
}
