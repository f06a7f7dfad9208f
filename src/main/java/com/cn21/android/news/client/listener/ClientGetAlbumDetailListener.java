/*
 * Single-method callback delivering an album detail response as a Gson JsonObject alongside a
 * NewsAppClient.Client_Error for the outcome.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;
import com.google.gson.JsonObject;

/**
 * 获取专辑详情回调接口
 * 
 * */
public interface ClientGetAlbumDetailListener {

	public abstract void onGetAlbumDetailResponse(final JsonObject object, final NewsAppClient.Client_Error error);
	
}
