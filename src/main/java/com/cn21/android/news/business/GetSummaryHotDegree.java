/*
 * Fetches the hot degree of one article. It sends the article URL to NewsAppClient under a
 * parameter name read from string resources and returns the client's task. The application context
 * is taken once in the constructor and kept only for that resource lookup, so the singleton never
 * holds an Activity.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton fetching the hot degree (review summary) of one article.
 */
public class GetSummaryHotDegree extends SingletonBase
{
	private Context m_Context = null;

	protected GetSummaryHotDegree()
	{
		super(true);
		m_Context = AppApplication.getAppContext();
	}

	/**
	 * Callers must use this exact method name to get the instance.
	 */
	public final static GetSummaryHotDegree getInstence()
	{
		return SingletonHolder.instance;
	}

	public ClientTaskBase doGet(ClientGetNewsArticalContentListener listener, String articleUrl)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();
		// The parameter name comes from resources; articleUrl itself is passed through without any
		// check.
		params.put(m_Context.getString(R.string.url_param_name_contentUrl), articleUrl);

		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getSummaryHotDegree(ps, listener);
	}

	private static class SingletonHolder
	{
		private static GetSummaryHotDegree instance = new GetSummaryHotDegree();
	}
}
