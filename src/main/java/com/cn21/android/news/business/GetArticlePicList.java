/*
 * Asks the news client for an article's picture list, passing the article id and display "album"
 * under parameter names from string resources, and returns the client task created for it. The
 * listener is stored in a field and passed on to the client.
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

/**
 * 取文章图片列表
 */
public class GetArticlePicList extends SingletonBase {
	private ClientGetChannelListListener m_listener = null;
    /**
     * Taken from the application context when the singleton is built; doGet uses it only to look
     * up parameter names.
     */
    private Context mContext = AppApplication.getAppContext();
	protected GetArticlePicList() {
		super(true);
	}

	public static GetArticlePicList getInstence() {
		return SingletonHolder.instence;
	}

	public ClientTaskBase doGet(ClientGetChannelListListener m_listener,String articleId) {
		// Each call replaces the stored listener, so the field holds only the most recent caller's
		// listener.
		this.m_listener = m_listener;
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put(mContext.getString(R.string.url_param_name_articleId), articleId);
		//新闻图集
        params.put(mContext.getString(R.string.url_param_name_display), "album");
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		return NewsAppClient.getInstance().getArticlePicList(ps, this.m_listener);
	}

	private static class SingletonHolder {
		private static GetArticlePicList instence = new GetArticlePicList();
	}

}
