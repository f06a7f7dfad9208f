/*
 * Plain stand-in for the ad SDK (com.corp21cn.ads), which no registry serves. Called members
 * only: no ad network is reached, so every screen reports that no ad was received.
 */
package com.corp21cn.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.corp21cn.ads.listener.AdViewListener;

public class AdEnterScreen extends FrameLayout {

    /** 无广告可取时回报的错误码 */
    public static final int ERROR_NO_AD = -1;

    private AdViewListener listener;

    public AdEnterScreen(Context context) {
        super(context);
    }

    public AdEnterScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDefault() {
    }

    public void setWaitingDuration(int millis) {
    }

    public void setCloseable(boolean closeable) {
    }

    public void setAdEnterScreenListener(AdViewListener listener) {
        this.listener = listener;
    }

    /** No ad can be fetched: the listener hears onReceiveFailed on the main thread. */
    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveFailed(ERROR_NO_AD);
                }
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
