/*
 * Runs submitted tasks on one shared pool of three threads, so at most three run at once.
 */
package com.cn21.android.news.manage;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutor {
    public static Executor executor = Executors.newFixedThreadPool(3);

    public static void execute(Runnable runnable){
        AsyncExecutor.executor.execute(runnable);
    }
}
