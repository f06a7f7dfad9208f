/*
 * Bus wrapper that delegates to an inner Bus. A post from the main thread is delivered at once; a
 * post from any other thread is queued onto the main looper.
 */
package com.cn21.android.news.material.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 事件总线：无论在哪个线程 post，订阅者都在主线程收到事件
 */
public class MainThreadBus extends Bus {

	/**
	 * All registrations live in this inner bus, not in the Bus this class extends.
	 */
	private final Bus bus;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MainThreadBus(Bus bus) {
		this.bus = bus;
	}

	@Override
	public void register(Object object) {
		bus.register(object);
	}

	@Override
	public void unregister(Object object) {
		bus.unregister(object);
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			bus.post(event);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					bus.post(event);
				}
			});
		}
	}
}
