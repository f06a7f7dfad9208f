/*
 * Holder class grouping two callback interfaces for press data. One delivers a JsonObject with a
 * Client_Error. The other delivers a detail list the same way and also passes back a pressId
 * string alongside the result.
 */
package com.cn21.android.news.client.listener;

import com.cn21.android.news.client.NewsAppClient;
import com.google.gson.JsonObject;

public class ClientGetPressListener {
	
	/**
	 * 获取订阅号回调接口
	 * 
	 * */
	public interface GetPressesListener{
		
		public abstract void onGotPressResponse(final JsonObject object, final NewsAppClient.Client_Error error);
		
	}
	
	/**
	 * 获取新闻列表回调接口
	 * 
	 * */
	public interface GetPressDetailListListener{
		
		/**
		 * 
		 * @param object 返回内容
		 * @param error 返回错误码
		 * */
		public abstract void onGotPressDetailListRep(final JsonObject object, final NewsAppClient.Client_Error error, String pressId);
		
	}
}
