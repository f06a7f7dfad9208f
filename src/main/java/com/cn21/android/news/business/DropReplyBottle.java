/*
 * Sends a request to drop the bottle with the given relayId, together with the device id from the
 * push service, and returns the client task created for it; the listener receives the result.
 */
package com.cn21.android.news.business;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class DropReplyBottle extends SingletonBase {
	protected DropReplyBottle() {
		super(true);
	}

	public static final DropReplyBottle getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static DropReplyBottle instance = new DropReplyBottle();
	}

	public ClientTaskBase dropRelayBottle(ClientGetChannelListListener m_listener,int relayId) {
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put("relayId", relayId);
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().dropRelayBottle(ps, m_listener);
	}
}
