/*
 * Plain stand-in for React Native (com.facebook.react), an engine whose native parts cannot run
 * on the JVM. Called members only; no JavaScript runs.
 */
package com.facebook.react;

public class ReactNativeHost {
}
