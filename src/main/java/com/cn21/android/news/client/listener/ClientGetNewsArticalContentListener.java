/*
 * Callback delivering article content as a raw String rather than parsed JSON, together with the
 * request's Client_Error.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;

/**
 * 获取新闻文章内容回调接口
 * 
 * */
public interface ClientGetNewsArticalContentListener {

	public abstract void onGetNewsArticalContentResponse(final String inObj, final NewsAppClient.Client_Error error);
	
}
