/*
 * Plain stand-in for React Native (com.facebook.react), an engine whose native parts cannot run
 * on the JVM. Called members only; no JavaScript runs.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
