/*
 * Single callback handing back a JSON result object together with a NewsAppClient.Client_Error
 * value.
 */
package com.cn21.android.cloundappFramework;

import com.cn21.android.news.client.NewsAppClient;
import com.google.gson.JsonObject;

public interface PostLogToServerListener {	
    public void onPostLogToServerFinish(JsonObject resultJsonObject, NewsAppClient.Client_Error error);
}
