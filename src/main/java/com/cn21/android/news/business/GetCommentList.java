/*
 * Requests one page of the user's comments through NewsAppClient.getUserCommentList, returns the
 * started task and delivers results to the listener. The single instance looks up parameter names
 * through the application context, and every doGet call replaces the stored listener with the one
 * just passed.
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

public class GetCommentList extends SingletonBase
{
	private ClientGetChannelListListener m_listener = null;
	private Context mContext = null;
	
	protected GetCommentList()
	{
		super(true);
		mContext = AppApplication.getAppContext();
	}

	public static GetCommentList getInstence()
	{
		return SingletonHolder.instence;
	}
	
	public ClientTaskBase doGet(ClientGetChannelListListener listener, int pageNo, int counts)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put(mContext.getString(R.string.url_param_name_pageNo), pageNo);
		// counts is sent as the page size alongside pageNo. Neither value is checked for zero or
		// negative input before it goes out.
		params.put(mContext.getString(R.string.url_param_name_pageSize), counts);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getUserCommentList(ps, m_listener);
	}
	
	private static class SingletonHolder
	{
		private static GetCommentList instence = new GetCommentList();
	}
}
