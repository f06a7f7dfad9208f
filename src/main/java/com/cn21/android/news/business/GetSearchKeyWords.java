/*
 * Fetches search keywords. lastId and limit go into one parameter set, which is placed alone in a
 * list and passed to NewsAppClient. The returned task and the listener carry the result. The
 * instance holds no state between calls, so concurrent calls do not interfere here.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton fetching search keywords newer than the last one stored locally.
 */
public class GetSearchKeyWords extends SingletonBase
{
	protected GetSearchKeyWords()
	{
		super(true);
	}

	public final static GetSearchKeyWords getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * Both numbers are sent unchanged; no range check is made.
	 */
	public ClientTaskBase doGet(ClientGetChannelListListener listener, int lastId, int limit, Context context)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put("lastId", lastId);
		params.put("limit", limit);

		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getSubedKeywords(ps, listener, context);
	}

	private static class SingletonHolder
	{
		private static GetSearchKeyWords instance = new GetSearchKeyWords();
	}
}
