/*
 * Requests the comments attached to one complanint item, identified by commentId, and submits the
 * query through NewsAppClient.getComplanintcomments, returning the started task. Paging uses limit
 * and start values rather than a page number. The shared instance resolves parameter names from
 * string resources and keeps only the most recent listener.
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

public class GetComplanintcomments extends SingletonBase
{
	private ClientGetChannelListListener m_listener = null;
	private Context mContext = null;
	
	protected GetComplanintcomments()
	{
		super(true);
		mContext = AppApplication.getAppContext();
	}

	public static GetComplanintcomments getInstence()
	{
		return SingletonHolder.instence;
	}
	
	public ClientTaskBase doGet(ClientGetChannelListListener listener, String commentId, int limit, int start)
	{
		this.m_listener = listener;
		
		NewsAppClient.Params params = new NewsAppClient.Params();
		// limit and start are passed through unchanged with no range check.
		params.put(mContext.getString(R.string.url_param_name_limit), limit);
		params.put(mContext.getString(R.string.url_param_name_start), start);
		// commentId is a String here, while GetComplanintcontent takes an int, but both are sent
		// under the same resource-defined parameter name.
		params.put(mContext.getString(R.string.url_param_name_commentId), commentId);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getComplanintcomments(ps, m_listener);
	}
	
	private static class SingletonHolder
	{
		private static GetComplanintcomments instence = new GetComplanintcomments();
	}
}
