/*
 * Holds one process-wide thread pool and a list of the tasks currently inside run(). Tasks are
 * submitted through execute(). Each task's run() calls beginRunningTask when it starts and
 * finishRunningTask when it ends, which removes the task and calls its shutdown(). shutdownNow()
 * stops the pool and calls shutdown() on every task still registered, relying on that method to
 * cancel the task's connection.
 */
package com.cn21.httpapi;

import android.util.Log;

import com.cn21.task.ClientTaskBase;
import com.cn21.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务管理器，用来管理一组线程池中的任务执行。<br>
 */
public class ClientTaskManager extends SingletonBase {

	public final static int MIN_TASKS = 3;
	public final static int MAX_TASKS = 8;

	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * With an unbounded LinkedBlockingQueue the executor never starts threads beyond its core
	 * size, so at most MIN_TASKS tasks run at once and the rest wait in FIFO order; the one-day
	 * keep-alive applies only to threads above the core size.
	 */
	private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(MIN_TASKS, MAX_TASKS, 24 * 60 * 60, TimeUnit.SECONDS, queue);
	private ArrayList<ClientTaskBase> running = new ArrayList<ClientTaskBase>();

	private static class SingletonHolder {
		private static ClientTaskManager instance = new ClientTaskManager();
	}

	/**
	 * 对外提供实例化方法
	 * 
	 * @return
	 */
	public final static ClientTaskManager getInstance() {
		return SingletonHolder.instance;
	}

	protected ClientTaskManager() {
		super(true);
	}

	/**
	 * 输入一个并发任务，交由线程池执行。
	 * 
	 * @param command
	 */
	public void execute(Runnable command) {
		threadPool.execute(command);
	}

	/**
	 * 用于通知管理器开始了一项任务的运行。通常在任务的run函数内调用。
	 * 
	 * @param task
	 */
	public void beginRunningTask(ClientTaskBase task) {
		synchronized (running) {
			running.add(task);
		}
	}

	/**
	 * 用于通知管理器结束了一项任务的运行。通常在任务的run函数内调用。
	 * 
	 * @param task
	 */
	public void finishRunningTask(ClientTaskBase task) {
		if (task != null) {
			Log.i("ClientTaskManager", "finish running task ! task id:"
					+ task.m_taskId);
			synchronized (running) {
				running.remove(task);
				task.shutdown();
			}

		}
	}

	/**
	 * 从线程池队列中移除所有任务并发送中止标志到运行中的任务，不能保证能够终止正在执行的任务。
	 * 
	 * @return
	 */
	public List<Runnable> shutdownNow() {

		Log.i("ClientTaskManager",
				"shut down thred pool and the running task now!");

		List<Runnable> returnValue;
		returnValue = threadPool.shutdownNow();

		// -----------------------
		ArrayList<ClientTaskBase> copyRunning;
		// The list is copied under the lock and shutdown() is called outside it, so tasks that
		// finish meanwhile can still remove themselves without blocking.
		synchronized (running) {
			copyRunning = new ArrayList<ClientTaskBase>(running);
		}
		for (ClientTaskBase task : copyRunning) {
			task.shutdown();
		}
		// -----------------------
		return returnValue;
	}
}
