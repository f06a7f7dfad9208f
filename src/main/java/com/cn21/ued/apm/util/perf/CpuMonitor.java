/*
 * Measures this process's CPU load over three 100 ms windows of process CPU time against elapsed
 * real time, and keeps the lowest and highest rates for the getters.
 */
package com.cn21.ued.apm.util.perf;

import android.content.Context;
import android.os.SystemClock;

/**
 * 采样本进程的 CPU 占用率(%)：sample() 连续取若干个间隔，记下其中最低与最高的占用率。
 */
public class CpuMonitor {

    private static final int SAMPLES = 3;
    private static final long INTERVAL_MS = 100;

    private final int pid;
    private double minCpuRate;
    private double maxCpuRate;

    public CpuMonitor(Context context, int pid) {
        this.pid = pid;
    }

    public void sample() {
        // A pid other than this process leaves both rates at their previous values.
        if (pid != android.os.Process.myPid()) {
            return;
        }
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        double min = Double.MAX_VALUE;
        double max = 0;
        for (int i = 0; i < SAMPLES; i++) {
            long cpu0 = android.os.Process.getElapsedCpuTime();
            long wall0 = SystemClock.elapsedRealtime();
            // Sleeps the calling thread, so one sample() blocks for about 300 ms.
            SystemClock.sleep(INTERVAL_MS);
            long cpu = android.os.Process.getElapsedCpuTime() - cpu0;
            long wall = SystemClock.elapsedRealtime() - wall0;
            if (wall <= 0) {
                continue;
            }
            // The rate is divided by core count: 50 ms of CPU in a 100 ms window on 4 cores gives
            // 100*50/(100*4) = 12.5.
            double rate = 100.0 * cpu / (wall * cores);
            min = Math.min(min, rate);
            max = Math.max(max, rate);
        }
        // If no window had positive elapsed time, min is reported as 0 instead of
        // Double.MAX_VALUE.
        minCpuRate = min == Double.MAX_VALUE ? 0 : min;
        maxCpuRate = max;
    }

    public double getMinCpuRate() {
        return minCpuRate;
    }

    public double getMaxCpuRate() {
        return maxCpuRate;
    }
}
