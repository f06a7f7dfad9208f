/*
 * Callback that ClientTaskGetWebappLastestVersion invokes once its version query ends;
 * ClientTaskdWebappUpdate implements it to start downloading files.
 */
package com.cn21.android.cloundappFramework.listener;

import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.entity.WebappVersionObject;

public interface GetWebappLastestVersionListener {
	/**
	 * 获取云应用的最新版本结束后，会回调到该接口
	 * @param versionObject:请求成功则返回版本对象，否则返回空。
	 * @param error:错误码，如果请求失败则返回错误码，否则返回CLIENT_ERROR_SUCCESS
	 */
	public void onGetWebappLastestVersionResponse(WebappVersionObject versionObject, NewsAppClient.Client_Error error);
}
