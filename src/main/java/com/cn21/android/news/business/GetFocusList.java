/*
 * Requests focus items for a set of regions. doGet sends the region list string and the getFirst
 * value under literal parameter names to NewsAppClient.getFocusList and returns the started task.
 * No context or listener is stored, so the singleton holds no per-call state between requests.
 */
package com.cn21.android.news.business;

import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class GetFocusList extends SingletonBase {
	
	protected GetFocusList()
	{
		super(true);
	}

	public final static GetFocusList getInstance()
	{
		return SingletonHolder.instance;
	}
	
	public ClientTaskBase doGet(ClientGetChannelListListener listener, String list, int getFirst)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();	
		params.put("regionIds", list);
		params.put("getFirst", getFirst);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getFocusList(ps, listener);
	}
	
	private static class SingletonHolder {
		private static GetFocusList instance = new GetFocusList();
	}
	
}
