/*
 * Plain stand-in for iFlytek speech (com.iflytek.cloud), not served by Maven Central. Called
 * members only: there is no speech engine, so speaking ends at once with an error.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
