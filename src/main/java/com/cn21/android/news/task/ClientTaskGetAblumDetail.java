/*
 * POST task that fetches album details. It posts to the URL from ClientUtil.getAblumeDetailUrl a
 * form body made of the common base pairs followed by pairs built from all of m_params. The JSON
 * reply and error code are handed to a ClientGetAlbumDetailListener.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetAlbumDetailListener;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskGetAblumDetail extends ClientTaskDoGet {

	public ClientTaskGetAblumDetail() {
		// "POST" makes httpRequest an HttpPost, which httpPostSetEntity relies on.
		super("POST");
	}
	
	@Override
	protected void selfDealWithResponse(InputStream istream, NewsAppClient.Client_Error err, Object listener) {
		JsonObject jsonObj = null;
		NewsAppClient.Client_Error code = err;
		// When a response object exists its error replaces err, and the JSON is kept only for
		// CLIENT_ERROR_SUCCESS.
		ResponseObject responseObj = getResponseObject(istream, err);
		if (responseObj != null) {
			code = responseObj.error;
			if (code == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObj = responseObj.jsonObj;
			}
		}
		// 回调listener
		if (listener != null && (listener instanceof ClientGetAlbumDetailListener )) {
			((ClientGetAlbumDetailListener) listener).onGetAlbumDetailResponse(jsonObj, code);
		}
	}

	@Override
	protected String selfGetUrl() {
		// The URL is fixed by ClientUtil, so no url-path entry in m_params is needed.
		return ClientUtil.getAblumeDetailUrl(m_context);
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		List<NameValuePair> list = ClientUtil.getHttpBaseNameValuePairs(m_context);
		List<NameValuePair> list2 = ClientUtil.getNameValuePairFromParams(m_context, m_params);
		// Base pairs come first and business pairs are appended to that same list object.
		list.addAll(list2);
		return list;
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// The combined list is sent as a UTF-8 form entity; a null list leaves the request without
		// a body.
		List<NameValuePair> httpBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet", "HttpBody=>" + (httpBody == null ? "null" : httpBody.toString()));
		if (httpBody != null) {
			((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(httpBody, "UTF-8"));
		}
	}
	
}
