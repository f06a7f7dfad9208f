/*
 * Callback receiving splash image data as a Gson JsonObject, paired with a Client_Error describing
 * how the request ended.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;
import com.google.gson.JsonObject;

/**
 * 获取开机启动画面接口
 * 
 * */
public interface ClientGetSplashImageListener {

	public abstract void onGetSlpashImageResponse(final JsonObject object, final NewsAppClient.Client_Error error);
	
}
