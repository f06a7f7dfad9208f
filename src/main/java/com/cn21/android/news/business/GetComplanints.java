/*
 * Requests a slice of the complanint list through NewsAppClient.getComplanints, passes limit and
 * start as given and returns the started task. Parameter names are resolved from resources through
 * the application context. The most recent listener is kept in a field shared by every caller of
 * the single instance.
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

public class GetComplanints extends SingletonBase
{
	private ClientGetChannelListListener m_listener = null;
	private Context mContext = null;
	
	protected GetComplanints()
	{
		super(true);
		mContext = AppApplication.getAppContext();
	}

	public static GetComplanints getInstence()
	{
		return SingletonHolder.instence;
	}
	
	public ClientTaskBase doGet(ClientGetChannelListListener listener, int limit, int start)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put(mContext.getString(R.string.url_param_name_limit), limit);
		// This uses the same limit and start pair as GetComplanintcomments but carries no
		// commentId, so the request is not tied to one item.
		params.put(mContext.getString(R.string.url_param_name_start), start);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getComplanints(ps, m_listener);
	}
	
	private static class SingletonHolder
	{
		private static GetComplanints instence = new GetComplanints();
	}
}
