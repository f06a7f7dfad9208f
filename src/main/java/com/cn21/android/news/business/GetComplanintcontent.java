/*
 * Requests the content of one complanint item by its numeric commentId through
 * NewsAppClient.getComplanintcontent and returns the started task. The id is the only parameter,
 * and its name is read from string resources through the application context. Each call overwrites
 * the stored listener before the request is made.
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

public class GetComplanintcontent extends SingletonBase
{
	private ClientGetChannelListListener m_listener = null;
	private Context mContext = null;
	
	protected GetComplanintcontent()
	{
		super(true);
		mContext = AppApplication.getAppContext();
	}

	public static GetComplanintcontent getInstence()
	{
		return SingletonHolder.instence;
	}
	
	public ClientTaskBase doGet(ClientGetChannelListListener listener, int commentId)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		
		// The id is not range-checked, so any int, including 0 or a negative value, is sent as
		// given.
		params.put(mContext.getString(R.string.url_param_name_commentId), commentId);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getComplanintcontent(ps, m_listener);
	}
	
	private static class SingletonHolder
	{
		private static GetComplanintcontent instence = new GetComplanintcontent();
	}
}
