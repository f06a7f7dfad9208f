/*
 * Static entry points onto one shared MainThreadBus. Every register, unregister and post made
 * through this class uses the same bus, and subscribers receive events on the main thread.
 */
package com.cn21.android.news.material.event;

import com.cn21.android.news.material.events.MainThreadBus;
import com.squareup.otto.Bus;

/**
 * 页面间事件总线：register/unregister 与 post 共用一条总线，订阅者在主线程收到事件
 */
public final class EventBusHelper {

	private static final Bus BUS = new MainThreadBus(new Bus());

	private EventBusHelper() {
	}

	public static void register(Object object) {
		BUS.register(object);
	}

	public static void unregister(Object object) {
		BUS.unregister(object);
	}

	public static void post(Object event) {
		BUS.post(event);
	}

	/**
	 * 文章已读：列表页按 from 判断是否为自己打开的文章，再把 position 处的条目标为已读
	 */
	public static void postReadEvent(String id, int position, int from) {
		ArticleReadEvent event = new ArticleReadEvent();
		event.id = id;
		event.position = position;
		event.from = from;
		// Always true: this helper only announces that an article was read.
		event.hasRead = true;
		post(event);
	}
}
