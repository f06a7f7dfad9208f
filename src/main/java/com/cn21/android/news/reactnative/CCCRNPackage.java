/*
 * Registers five native modules with React Native (EncryptModule, ShareModule, UxSDKModule,
 * CommonModule, IntentFromJsModule) and no view managers. It keeps the context from the most
 * recent createNativeModules call so sendEvent can emit device events to JavaScript. Every module
 * receives that same context.
 */
package com.cn21.android.news.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class CCCRNPackage implements ReactPackage {

    public ReactApplicationContext mReactApplicationContext;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Overwritten on each call, so sendEvent always targets the context of the latest module
        // creation.
        mReactApplicationContext = reactContext;
        modules.add(new EncryptModule(reactContext));
        modules.add(new ShareModule(reactContext));
        modules.add(new UxSDKModule(reactContext));
        modules.add(new CommonModule(reactContext));
        modules.add(new IntentFromJsModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    public void sendEvent(String event,WritableMap params){
        // Events sent before createNativeModules has run are silently dropped, because the context
        // is still null.
        if(mReactApplicationContext != null){
            mReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(event,params);
        }
    }
}
