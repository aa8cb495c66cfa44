/*
 * Holds two results of the same InterrogationExpert type, and only the field they sit in tells
 * them apart. Either one may be null, because nothing here gives them a default.
 */
package com.rendaro.nethospital.data;

public class SearchExpert {
    private InterrogationExpert       interrogation; // 图文问诊
    private InterrogationExpert videoInterrogation; // 视频问诊

    public InterrogationExpert getInterrogation() {
        return interrogation;
    }

    public void setInterrogation(InterrogationExpert interrogation) {
        this.interrogation = interrogation;
    }

    public InterrogationExpert getVideoInterrogation() {
        return videoInterrogation;
    }

    public void setVideoInterrogation(InterrogationExpert videoInterrogation) {
        this.videoInterrogation = videoInterrogation;
    }
}
