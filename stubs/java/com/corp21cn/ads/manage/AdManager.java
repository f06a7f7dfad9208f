/*
 * Plain stand-in for the ad SDK (com.corp21cn.ads), which no registry serves. Called members
 * only: no ad network is reached, so every screen reports that no ad was received.
 */
package com.corp21cn.ads.manage;

import android.content.Context;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();
    private static boolean logMode;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static void setLogMode(boolean on) {
        logMode = on;
    }

    public void init(Context context, String appId, String publicKey) {
    }

    public void setLocationMode(Context context, boolean on) {
    }

    public void setAdEventHandledByAccessParty(boolean handled) {
    }
}
