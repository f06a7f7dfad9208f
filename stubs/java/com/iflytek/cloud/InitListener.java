/*
 * Plain stand-in for iFlytek speech (com.iflytek.cloud), not served by Maven Central. Called
 * members only: there is no speech engine, so speaking ends at once with an error.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
