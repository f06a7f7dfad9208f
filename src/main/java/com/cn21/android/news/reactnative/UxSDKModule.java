/*
 * Forwards an event id from JavaScript to UEDAgent.trackCustomKVEvent, using the context kept from
 * construction; JavaScript reaches it as UxSDKModule.
 */
package com.cn21.android.news.reactnative;

import android.content.Context;

import com.cn21.ued.apm.util.UEDAgent;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * UxSDK 的事件上报封装到原生
 */
public class UxSDKModule extends ReactContextBaseJavaModule {


    private Context mContext;

    public UxSDKModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        return "UxSDKModule";
    }

    @ReactMethod
    public void trackCustomKVEvent(String eventId) {
        // Both value arguments are null, so only the event id is reported.
        UEDAgent.trackCustomKVEvent(mContext, eventId, null, null);
    }

}
