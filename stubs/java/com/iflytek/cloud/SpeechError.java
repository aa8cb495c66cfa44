package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's SpeechError (not served): why recognition failed. */
public class SpeechError {

    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
