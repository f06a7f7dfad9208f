/*
 * Tracks tasks in a set so that clean() can call shutdown() on each non-null one and then forget
 * them all, while clear() forgets them without shutting any down. Adding the same task twice keeps
 * one entry.
 */
package com.cn21.android.news.base;

import com.cn21.android.news.base.task.ClientTaskBase;

import java.util.HashSet;

/**
 * 保存task的引用，clean的时候通过集合中保存的引用自动cancel task
 */
public class AutoCancelController {
	private HashSet<ClientTaskBase> mGCSet = null;

	public AutoCancelController() {
		mGCSet = new HashSet<ClientTaskBase>();
	}

	AutoCancelController(int initCapacity) {
		mGCSet = new HashSet<ClientTaskBase>(initCapacity);
	}

	public boolean add(ClientTaskBase object) {
		return mGCSet.add(object);
	}

	public boolean remove(ClientTaskBase object) {
		return mGCSet.remove(object);
	}

	public void clean() {
		for (ClientTaskBase object : mGCSet) {
			if (object != null) {
				object.shutdown();
			}
		}

		mGCSet.clear();
	}

	public void clear() {
		mGCSet.clear();
	}
}
