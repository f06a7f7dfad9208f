/*
 * Schedules a repeating task on a shared background looper that sends package data through a
 * DataSender and then reposts itself with growing delays. start() posts the first run, each run
 * reposts while running is set, and stop() clears the flag and any pending post. The delays follow
 * the intervals table, and once it is used up the task stops itself.
 */
package com.cn21.ued.apm.sampler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cn21.ued.apm.config.Config;
import com.cn21.ued.apm.sender.DataSender;
import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class UxSampler extends Handler {

    /**
     * Built with the context constructor, which sets no sender, so this instance's task only
     * reschedules and never sends.
     */
    public static final UxSampler INSTANCE = new UxSampler(Config.appContext);
    public static boolean stopped = false;

    /**
     * Created at class load: starts a HandlerThread named uxLoop and keeps a Handler on its
     * looper, which every sampler posts to.
     */
    private static LooperThread looperThread = new LooperThread("uxLoop");

    public static android.os.Handler sharedHandler() {
        return looperThread.getHandler();
    }

    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Delays in milliseconds, used in order: 2 s, 5 s, three of 10 s, three of 20 s, then 40 s.
     */
    private long[] intervals = new long[]{2 * 1000, 5 * 1000, 10 * 1000, 10 * 1000, 10 * 1000,
            20 * 1000, 20 * 1000, 20 * 1000, 40 * 1000};
    private int retryCount = 0;
    private int intervalIndex = 0;

    private Runnable samplingTask = new Runnable() {
        @Override
        public void run() {
            try {

                Logger.debug("uxSDK", "test-->" + retryCount + ";test-->" + intervalIndex);
                // Sending needs both a sender and a session id; otherwise only the scheduling
                // below happens.
                if (packageSender != null && !StringUtils.isEmpty(Config.sessionId)) {
                    packageSender.sendPackageData(DataSender.packageDataType);
                    Logger.debug("uxSDK", "sendPackageData");
                }

                if (running.get()) {
                    Logger.debug("uxSDK", "test-->" + retryCount + ";test-->" + intervalIndex + ";mSampleIntervalMillis-->" + sampleIntervalMillis);
                    sharedHandler().postDelayed(samplingTask, nextInterval());
                }
                // Stops after the ninth run. start() used index 0 and run k posts index k; the
                // ninth run calls nextInterval() at index 9, which keeps 40000 and raises the
                // index to 10. Since 10 exceeds the table length, stop() removes the post just
                // made.
                if (retryCount > 5 || intervalIndex > intervals.length) {
                    stop();
                }

            } catch (Exception e) {
                Logger.error("uxSDK", StringUtils.getStackTrace(e));
            } catch (Throwable t) {
                Logger.error("uxSDK", StringUtils.getStackTrace(t));
            }
        }
    };

    private long sampleIntervalMillis;
    private DataSender packageSender;

    /**
     * The implicit Handler() super constructor binds to the calling thread's looper, so either
     * constructor must run on a thread that has one.
     */
    public UxSampler(long interval, DataSender sender) {
        sampleIntervalMillis = interval;
        packageSender = sender;
    }

    private Context mContext;

    public UxSampler(Context context) {
        if (context != null) mContext = context;
    }

    /**
     * Past the end of the table the last delay stays in sampleIntervalMillis. The index keeps
     * rising, and that is what the stop check in the task counts.
     */
    private long nextInterval() {
        if (intervalIndex < intervals.length) {
            sampleIntervalMillis = intervals[intervalIndex];
        }
        intervalIndex++;
        return sampleIntervalMillis;
    }

    public void start() {
        if (!running.get()) {
            running.set(true);
            // Removing any pending task first keeps only one run queued.
            sharedHandler().removeCallbacks(samplingTask);
            sharedHandler().postDelayed(samplingTask, nextInterval());
            Logger.debug("uxSDK", "start--->start");
        }
    }

    public void stop() {
        if (running.get()) {
            running.set(false);
            sharedHandler().removeCallbacks(samplingTask);
            stopped = true;
            Logger.debug("uxSDK", "stop--->stop");
        }
    }

    /**
     * msg.obj is cast to String before the switch, so every message must carry a String or null.
     * Only what 0x1 is handled, by logging the text.
     */
    @Override
    public void handleMessage(Message msg) {
        String text = (String) msg.obj;
        switch (msg.what) {
            case 0x1:
                Logger.debug("uxSDK", text);
                break;
        }
    }

    private static class LooperThread {
        private Handler handler = null;

        public LooperThread(String name) {
            HandlerThread looperThread = new HandlerThread(name);
            looperThread.start();
            handler = new Handler(looperThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }
}
