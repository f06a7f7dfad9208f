/*
 * Requests the details of one bottle by id. getBottleInfo wraps the id in a single-entry parameter
 * list and passes it with the listener to NewsAppClient, returning the task that call starts.
 * Unlike the builders that hold a Context, this one writes the parameter name literally instead of
 * reading it from resources.
 */
package com.cn21.android.news.business;

import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class GetBottleInfo extends SingletonBase {
	
	protected GetBottleInfo()
	{
		super(true);
	}

	public final static GetBottleInfo getInstance()
	{
		return SingletonHolder.instance;
	}
	
	public ClientTaskBase getBottleInfo(ClientGetChannelListListener listener, int bottleId)
	{	
		NewsAppClient.Params params = new NewsAppClient.Params();	
		params.put("bottleId", bottleId);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getBottleInfo(ps, listener);
	}
	
	private static class SingletonHolder {
		private static GetBottleInfo instance = new GetBottleInfo();
	}
	
}
