/*
 * Requests previously pushed news for a fixed pair of region ids over a given number of days,
 * through NewsAppClient.getHistoryPushNews. Parameter names come from string resources through the
 * application context, and each call stores the given listener before submitting.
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

public class GetHistoryPublishList extends SingletonBase
{
	private Context m_Context = null;
	private ClientGetChannelListListener m_listener = null;
	
	protected GetHistoryPublishList()
	{
		super(true);
		m_Context = AppApplication.getAppContext();
	}

	public final static GetHistoryPublishList getInstance()
	{
		return SingletonHolder.instance;
	}
	
	public ClientTaskBase doGet(ClientGetChannelListListener listener, String version, int days)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		
		//regionIds,version,days
		params.put(m_Context.getString(R.string.url_param_name_regionIds), "996,767");
		// The region list above is one hard-coded, comma-separated string. A null or empty version
		// leaves the version key out of the request entirely rather than sending it blank.
		if (version != null && version.length() > 0)
			params.put(m_Context.getString(R.string.url_param_name_version), version);
		// days is sent as given, with no check for zero or negative values.
		params.put(m_Context.getString(R.string.url_param_name_days), days);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getHistoryPushNews(ps, m_listener);
	}
	
	private static class SingletonHolder
	{
		private static GetHistoryPublishList instance = new GetHistoryPublishList();
	}
}
