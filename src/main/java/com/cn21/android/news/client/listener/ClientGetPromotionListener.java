/*
 * Single-method callback delivering promotion data as a Gson JsonObject together with a
 * NewsAppClient.Client_Error for the outcome.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;
import com.google.gson.JsonObject;

/**
 * 获取推广信息回调接口
 * 
 * */
public interface ClientGetPromotionListener {

	public abstract void onGetPromotionResponse(final JsonObject object, final NewsAppClient.Client_Error error);
	
}
