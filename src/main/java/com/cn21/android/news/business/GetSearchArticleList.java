/*
 * Searches articles by keyword. It puts keyword, pageNo and pageSize into one parameter set, wraps
 * it in a single-element list and hands it to the shared NewsAppClient. The client runs the
 * request and reports to the listener. The instance keeps no state, so each call stands alone and
 * returns the client's task.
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
 * Singleton searching articles by keyword, one page at a time.
 */
public class GetSearchArticleList extends SingletonBase
{
	protected GetSearchArticleList()
	{
		super(true);
	}

	public final static GetSearchArticleList getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * Values are sent as given; nothing here checks the page number or page size.
	 */
	public ClientTaskBase doGet(ClientGetChannelListListener listener, String keyword, int pageNo, int pageSize, Context context)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put("keyword", keyword);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);

		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getSearchArticleList(ps, listener, context);
	}

	private static class SingletonHolder
	{
		private static GetSearchArticleList instance = new GetSearchArticleList();
	}
}
