/*
 * Callback receiving a widget's news list as a Gson JsonObject together with the Client_Error for
 * that request.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;
import com.google.gson.JsonObject;

/**
 * 获取小部件新闻列表回调接口
 * 
 * */
public interface ClientGetWidgetNewsListListener {

	public abstract void onGetWidgetNewsListResponse(final JsonObject object, final NewsAppClient.Client_Error error);
	
}
