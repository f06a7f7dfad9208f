/*
 * Reads CPU time in milliseconds for the whole process or for the calling thread.
 */
package com.cn21.ued.apm.util.perf;

import android.content.Context;
import android.os.SystemClock;

/**
 * 本进程与当前线程已用的 CPU 时间(毫秒)。
 */
public class ProcessStats {

    public static long cpuTimeUsage(Context context) {
        return android.os.Process.getElapsedCpuTime();
    }

    /** 调用线程的 CPU 时间；pid 须为本进程。 */
    public static long threadCpuTimeUsage(int pid, Context context) {
        // A pid other than this process yields 0, not another process's time.
        if (pid != android.os.Process.myPid()) {
            return 0;
        }
        return SystemClock.currentThreadTimeMillis();
    }
}
