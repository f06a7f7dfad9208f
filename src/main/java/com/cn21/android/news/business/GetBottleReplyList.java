/*
 * Requests one page of replies to a bottle through the shared NewsAppClient and returns the
 * started task, while results reach the caller through the listener.
 */
package com.cn21.android.news.business;

import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class GetBottleReplyList extends SingletonBase {
	
	protected GetBottleReplyList()
	{
		super(true);
	}

	public final static GetBottleReplyList getInstance()
	{
		return SingletonHolder.instance;
	}
	
	public ClientTaskBase getBottleReplyList(ClientGetChannelListListener listener, int bottleId, int pageNo, int pageSize)
	{	
		NewsAppClient.Params params = new NewsAppClient.Params();	
		// The parameter names are literal strings rather than resource lookups, so this class
		// needs no Context.
		params.put("bottleId", bottleId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		// The reply type is fixed at 0 for every request, so only the bottle id and the paging
		// values vary.
		params.put("cmtType", 0);
		
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getBottleReplyList(ps, listener);
	}
	
	private static class SingletonHolder {
		private static GetBottleReplyList instance = new GetBottleReplyList();
	}
	
}
