/*
 * Builds channel news queries and local news queries, submits them through the shared
 * NewsAppClient and returns the running task, while results go to the listener. The three public
 * doGet overloads all pass through doGetByRegionId, which fills in a default of 20 items per page
 * and a null removeRepeat. doGetBelleColumn repeats the same parameter set, and doGetLocNews
 * builds a location query from saved preferences. Parameter names are read from string resources
 * through the application context, and each call replaces the stored listener.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SingletonBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetChannelNewsList extends SingletonBase
{
	private ClientGetChannelListListener m_listener = null;
	private Context mContext = null;
	
	protected GetChannelNewsList()
	{
		super(true);
		mContext = AppApplication.getAppContext();
	}

	public static GetChannelNewsList getInstence()
	{
		return SingletonHolder.instence;
	}
	
	/**
	 * Sends a page size of 20 and leaves gtTopTime and removeRepeat null, so at most the upper
	 * time bound reaches the request.
	 */
	public ClientTaskBase doGet(ClientGetChannelListListener listener, String listIds, int pageNo, String articleType, String topTime){
		return doGetByRegionId(listener,listIds, pageNo, articleType, 20, topTime, null,null);
	}
	/**
	 * Works like the first overload, except that the caller sets the page size through counts.
	 */
	public ClientTaskBase doGet(ClientGetChannelListListener listener, String listIds, int pageNo, String articleType, int counts, String topTime){
		return doGetByRegionId(listener,listIds, pageNo, articleType, counts, topTime, null,null);
	}
	/**
	 * Sends both time bounds with the default page size of 20. A null bound is simply skipped.
	 */
	public ClientTaskBase doGet(ClientGetChannelListListener listener, String listIds, int pageNo, String articleType, String topTime,String gtTopTime){
		return doGetByRegionId(listener,listIds, pageNo, articleType, 20, topTime, gtTopTime,null);
	}
	
	/**
	 * listIds, page size, hasImg set to 0 and articleType are always added. The two time bounds
	 * and removeRepeat are added only when non-null, so passing null drops that key from the
	 * request instead of sending an empty value.
	 */
	private ClientTaskBase doGetByRegionId(ClientGetChannelListListener listener, String listIds, int pageNo, String articleType, int counts, String ltTopTime, String gtTopTime,String removeRepeat)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put(mContext.getString(R.string.url_param_name_listIds), listIds);
		params.put(mContext.getString(R.string.url_param_name_pageSize), counts);
		params.put(mContext.getString(R.string.url_param_name_hasImg), 0);
		params.put(mContext.getString(R.string.url_param_name_articleType), articleType);
		if (ltTopTime != null)
			params.put(mContext.getString(R.string.url_param_name_topTime), ltTopTime.replaceAll(" ", "%20"));
		if (gtTopTime != null)
			params.put(mContext.getString(R.string.url_param_name_gtTopTime), gtTopTime.replaceAll(" ", "%20"));
		if(removeRepeat != null)
			params.put(mContext.getString(R.string.url_param_name_removeRepeat), removeRepeat);
		
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getChannelList(ps, m_listener);
	}
	
	
	/**
	 * 美女专栏请求，额外带上 getSourceName 和 getReviewCount 参数（均为0）
	 */
	public ClientTaskBase doGetBelleColumn(ClientGetChannelListListener listener, String listIds, int pageNo, String articleType, int counts, String ltTopTime, String gtTopTime,String removeRepeat)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put(mContext.getString(R.string.url_param_name_listIds), listIds);
		params.put(mContext.getString(R.string.url_param_name_pageSize), counts);
		params.put(mContext.getString(R.string.url_param_name_hasImg), 0);
		params.put(mContext.getString(R.string.url_param_name_articleType), articleType);
		if (ltTopTime != null)
			params.put(mContext.getString(R.string.url_param_name_topTime), ltTopTime.replaceAll(" ", "%20"));
		if (gtTopTime != null)
			params.put(mContext.getString(R.string.url_param_name_gtTopTime), gtTopTime.replaceAll(" ", "%20"));
		if(removeRepeat != null)
			params.put(mContext.getString(R.string.url_param_name_removeRepeat), removeRepeat);
		
		// Apart from these two entries, the parameter set matches doGetByRegionId, so any change
		// to the shared fields has to be made in both methods.
		params.put(mContext.getString(R.string.url_param_name_getSourceName), 0);
		params.put(mContext.getString(R.string.url_param_name_getReviewCount), 0);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getChannelList(ps, m_listener);
	}
	
	
	/**
	 * 获取本地新闻
	 */
	public ClientTaskBase doGetLocNews(ClientGetChannelListListener listener, String listIds, int pageNo, String topTime){		
		// Location values are read from saved preferences under the same resource ids used for the
		// parameter names. A missing entry yields an empty string rather than null.
		Preferences pref = new Preferences(mContext);
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put(mContext.getString(R.string.url_param_name_pageSize), 20);
		params.put(mContext.getString(R.string.url_param_name_hasImg), 0);
		// Every local-news request uses a fixed article type of 11 and a fixed page size of 20.
		params.put(mContext.getString(R.string.url_param_name_articleType), 11);
		// Province and city go through the single-argument URLEncoder.encode, which uses the
		// platform default charset. Longitude and latitude are sent exactly as stored.
		params.put(mContext.getString(R.string.url_param_name_province), URLEncoder.encode(pref.getString(R.string.url_param_name_province, "")));
		params.put(mContext.getString(R.string.url_param_name_city), URLEncoder.encode(pref.getString(R.string.url_param_name_city, "")));
		params.put(mContext.getString(R.string.url_param_name_longitude), pref.getString(R.string.url_param_name_longitude, ""));
		params.put(mContext.getString(R.string.url_param_name_latitude), pref.getString(R.string.url_param_name_latitude, ""));
		if (topTime != null)
			params.put(mContext.getString(R.string.url_param_name_topTime), topTime.replaceAll(" ", "%20"));
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getLocNewsList(ps, m_listener);
	}
	
	private static class SingletonHolder
	{
		private static GetChannelNewsList instence = new GetChannelNewsList();
	}
}
