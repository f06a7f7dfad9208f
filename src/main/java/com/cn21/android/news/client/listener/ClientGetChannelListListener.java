/*
 * Callback receiving a channel's news list as a Gson JsonObject, paired with a Client_Error
 * describing how the request ended.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;
import com.google.gson.JsonObject;

/**
 * 获取频道新闻列表回调接口
 * 
 * */
public interface ClientGetChannelListListener {

	public abstract void onGetNewsListResponse(final JsonObject object, final NewsAppClient.Client_Error error);
	
}
