/*
 * Plain stand-in for React Native (com.facebook.react), an engine whose native parts cannot run
 * on the JVM. Called members only; no JavaScript runs.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    boolean getBoolean(String name);

    ReadableMapKeySetIterator keySetIterator();

    HashMap<String, Object> toHashMap();
}
