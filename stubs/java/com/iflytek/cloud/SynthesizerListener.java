/*
 * Plain stand-in for iFlytek speech (com.iflytek.cloud), not served by Maven Central. Called
 * members only: there is no speech engine, so speaking ends at once with an error.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);
}
