/*
 * Builds the query for one page of reviews of an article and hands it to the shared NewsAppClient,
 * which returns the running task and reports results through the listener. The single instance is
 * created on first access to its holder class and keeps the application context, which it uses to
 * read parameter names from string resources. Each call overwrites the stored listener before the
 * request starts.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class GetArticleReviewList extends SingletonBase
{
	private Context m_Context = null;
	private ClientGetChannelListListener m_listener = null;
	
	protected GetArticleReviewList()
	{
		super(true);
		m_Context = AppApplication.getAppContext();
	}

	public final static GetArticleReviewList getInstance()
	{
		return SingletonHolder.instance;
	}
	
	public ClientTaskBase doGetReviewList(ClientGetChannelListListener listener, String url, int pageNo, String order)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		
		params.put(m_Context.getString(R.string.url_param_name_contentUrl), url);
		params.put(m_Context.getString(R.string.url_param_name_order), order);
		params.put(m_Context.getString(R.string.url_param_name_pageNo), pageNo);
		// Page size is fixed at 10, so callers choose only the page number and the order.
		params.put(m_Context.getString(R.string.url_param_name_pageSize), 10);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getArticleReviewList(ps, m_listener);
	}
	
	private static class SingletonHolder
	{
		private static GetArticleReviewList instance = new GetArticleReviewList();
	}
}
