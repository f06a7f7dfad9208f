/*
 * Single shared thread pool for client tasks, plus a list of tasks currently inside run(). Tasks
 * add and remove themselves through beginRunningTask and finishRunningTask. shutdownNow stops the
 * pool and calls shutdown() on every listed task.
 */
package com.cn21.android.news.base.task;

import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class ClientTaskManager extends SingletonBase {

	private static final String TAG = ClientTaskManager.class.getSimpleName();

	private BlockingQueue<Runnable> queue;
	private ThreadPoolExecutor threadPool;
	private ArrayList<ClientTaskBase> running;

	/**
	 * Example: with 4 CPU entries found, MIN_TASKS is 9 and MAX_TASKS is 19. Because the queue is
	 * unbounded, extra tasks wait in it rather than adding threads beyond MIN_TASKS.
	 */
	public static final int MIN_TASKS = 2 * getNumCores() + 1;
	public static final int MAX_TASKS = 2 * MIN_TASKS + 1;

	protected ClientTaskManager() {
		super(true);
		queue = new LinkedBlockingQueue<Runnable>();
		threadPool = new ThreadPoolExecutor(MIN_TASKS, MAX_TASKS, 3 * 60, TimeUnit.SECONDS, queue);
		running = new ArrayList<ClientTaskBase>();
	}

	public final static ClientTaskManager getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static ClientTaskManager instance = new ClientTaskManager();
	}

	public void execute(Runnable task) {
		try {
			threadPool.execute(task);
		} catch (RejectedExecutionException e) {
			// Rejected tasks, for example after shutdownNow, are only logged, so the caller gets
			// no signal.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public void beginRunningTask(ClientTaskBase task) {
		synchronized (running) {
			running.add(task);
		}
	}

	public void finishRunningTask(ClientTaskBase task) {
		if (task != null) {
			Log.i(TAG, "finish running task ! task id:" + task.m_taskId);
			synchronized (running) {
				running.remove(task);
				task.shutdown();
			}
		}
	}

	public List<Runnable> shutdownNow() {

		Log.i(TAG, "shut down thread pool and the running task now!");

		List<Runnable> result = threadPool.shutdownNow();
		ArrayList<ClientTaskBase> copyRunning = null;
		synchronized (running) {
			// The list is copied under the lock and shutdown() runs outside it, so tasks calling
			// finishRunningTask are not held up meanwhile.
			copyRunning = new ArrayList<ClientTaskBase>(running);
		}
		for (ClientTaskBase task : copyRunning) {
			task.shutdown();
		}
		
		return result;
	}

	private static int getNumCores() {
		int cpuCores = 1;
		try {
			File dir = new File("/sys/devices/system/cpu/");

			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// Only names cpu0 to cpu9 match. If the directory cannot be listed, the catch
					// leaves the count at 1.
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			}

			File[] files = dir.listFiles(new CpuFilter());
			Log.d(TAG, "CPU Count: " + files.length);
			cpuCores = files.length;
		} catch (Exception e) {
			Log.d(TAG, "CPU Count: Failed.");
			e.printStackTrace();
		}
		return cpuCores;
	}

}
