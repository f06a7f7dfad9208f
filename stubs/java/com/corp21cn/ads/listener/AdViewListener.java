/*
 * Plain stand-in for the ad SDK (com.corp21cn.ads), which no registry serves. Called members
 * only: no ad network is reached, so every screen reports that no ad was received.
 */
package com.corp21cn.ads.listener;

public abstract class AdViewListener {

    public void onReceiveAd(String adInfo) {
    }

    public void onReceiveFailed(int errorCode) {
    }

    public void onDisplayAd() {
    }

    public void onClickAd() {
    }

    public void onClickAd(int mode, String url) {
    }

    public void onCloseAd() {
    }
}
