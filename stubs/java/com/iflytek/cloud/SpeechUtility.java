/*
 * Plain stand-in for iFlytek speech (com.iflytek.cloud), not served by Maven Central. Called
 * members only: there is no speech engine, so speaking ends at once with an error.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    /** The speech service app is never installed here. */
    public boolean checkServiceInstalled() {
        return false;
    }

    public String getComponentUrl() {
        return "";
    }
}
