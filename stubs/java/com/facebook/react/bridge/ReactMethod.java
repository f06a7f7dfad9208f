/*
 * Plain stand-in for React Native (com.facebook.react), an engine whose native parts cannot run
 * on the JVM. Called members only; no JavaScript runs.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
