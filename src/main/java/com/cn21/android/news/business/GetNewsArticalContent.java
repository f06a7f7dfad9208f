/*
 * Fetches the content of one article by its URL. doGet stores the listener and calls
 * NewsAppClient.getNewsArticalContent2 with a null parameter list, handing the article URL over as
 * a separate argument, and returns the started task.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class GetNewsArticalContent extends SingletonBase
{
	private ClientGetNewsArticalContentListener m_listener = null;
	private Context mContext = null;
	
	protected GetNewsArticalContent()
	{
		super(true);
		mContext = AppApplication.getAppContext();
	}

	public static GetNewsArticalContent getInstence()
	{
		return SingletonHolder.instence;
	}
	
	/**
	 * This method takes ClientGetNewsArticalContentListener instead of the channel-list listener
	 * used by the other builders, matching what the content call expects.
	 */
	public ClientTaskBase doGet(ClientGetNewsArticalContentListener listener, String articalContentUrl)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		
		return NewsAppClient.getInstance().getNewsArticalContent2(null, m_listener,articalContentUrl);
	}
	
	private static class SingletonHolder
	{
		private static GetNewsArticalContent instence = new GetNewsArticalContent();
	}
}
