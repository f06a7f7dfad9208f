/*
 * Fetches the navigation column list for one region. doGet stores the region id under a parameter
 * name taken from resources and passes the list to NewsAppClient.getNav, which takes the listener
 * first and the parameter list second, unlike the other client calls shown. The instance keeps
 * only the application context and stores no listener.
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

public class GetColumnList extends SingletonBase
{
	private Context mContext = null;
	
	protected GetColumnList()
	{
		super(true);
		mContext = AppApplication.getAppContext();
	}

	public static GetColumnList getInstence()
	{
		return SingletonHolder.instence;
	}
	
	public ClientTaskBase doGet(ClientGetChannelListListener listener, int regionId)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put(mContext.getString(R.string.url_param_name_regionId), regionId);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getNav(listener, ps);
	}
	
	private static class SingletonHolder
	{
		private static GetColumnList instence = new GetColumnList();
	}
}
