package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton fetching the push news published for the fixed regions.
 */
public class GetPushNews extends SingletonBase
{
	private Context m_Context = null;

	protected GetPushNews()
	{
		super(true);
		m_Context = AppApplication.getAppContext();
	}

	public final static GetPushNews getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * @return false when no task was queued
	 */
	public boolean doGet(ClientGetChannelListListener listener)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();
		// The same fixed region list as GetHistoryPublishList.
		params.put(m_Context.getString(R.string.url_param_name_regionIds), "996,767");

		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getPushNews(ps, listener);
	}

	private static class SingletonHolder
	{
		private static GetPushNews instance = new GetPushNews();
	}
}
