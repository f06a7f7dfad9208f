/*
 * Task whose run and shutdown are both empty, so running or stopping it does nothing.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.base.task.ClientTaskBase;

public class ClientTaskClearCacheDate extends ClientTaskBase {

	@Override
	public void run() {
	}

	@Override
	public void shutdown() {
	}
}
