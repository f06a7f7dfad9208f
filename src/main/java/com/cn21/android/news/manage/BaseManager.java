/*
 * Base for managers that need background work: one cached thread pool, shared by all subclasses,
 * runs tasks, and handler posts results to the main thread.
 */
package com.cn21.android.news.manage;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理类基类：后台线程执行任务，结果经 handler 回到主线程。
 */
public abstract class BaseManager {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** 主线程 Handler */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected void runInBackground(Runnable task) {
        executor.execute(task);
    }
}
