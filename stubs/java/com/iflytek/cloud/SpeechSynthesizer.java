/*
 * Plain stand-in for iFlytek speech (com.iflytek.cloud), not served by Maven Central. Called
 * members only: there is no real voice. "Speaking" a text reports begin, progress over the text's
 * characters and completion to the listener through the main looper, one step a message; pause holds
 * the next step until resume, stop drops it.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** 无可用引擎 */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    /** characters already reported as spoken; -1 before onSpeakBegin */
    private int spoken;
    private boolean paused;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            SynthesizerListener current = listener;
            if (current == null) {
                return;
            }
            if (spoken < 0) {
                spoken = 0;
                current.onSpeakBegin();
            } else if (spoken < text.length()) {
                int begin = spoken;
                spoken = Math.min(text.length(), spoken + 100);
                current.onSpeakProgress(spoken * 100 / text.length(), begin, spoken);
            } else {
                listener = null;
                current.onCompleted(null);
                return;
            }
            handler.post(this);
        }
    };

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        handler.removeCallbacks(step);
        this.listener = listener;
        this.text = text == null ? "" : text;
        spoken = -1;
        paused = false;
        handler.post(step);
        return 0;
    }

    public void pauseSpeaking() {
        if (listener != null && !paused) {
            paused = true;
            handler.removeCallbacks(step);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (listener != null && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.post(step);
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacks(step);
        listener = null;
        paused = false;
    }

    public boolean isSpeaking() {
        return listener != null && !paused;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
