/*
 * POST task that creates a bottle. It reads the URL path and a list of NewsAppClient.Params from
 * m_params and sends those params as a UTF-8 form body. The JSON reply and error code go to a
 * ClientGetChannelListListener. Unlike the update-user task, it adds no encryption or sign.
 */
package com.cn21.android.news.task;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskCreateBottle extends ClientTaskDoGet {

	public ClientTaskCreateBottle() {
		// "POST" lets httpPostSetEntity cast httpRequest to HttpPost.
		super("POST");
	}

	@Override
	protected String selfGetUrl() {
		// URL taken verbatim from m_params under the url-path resource key.
		String url = (String)(m_params.get(m_context.getString(R.string.url_param_name_url_path)));
		Log.d("ClientTaskGetComplanints", "url:" + url);
		return url;
	}
	
	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		
		Context context = AppApplication.getAppContext();
		List<NewsAppClient.Params> params = (List<NewsAppClient.Params>)(m_params.get(m_context.getString(R.string.url_param_name_channels)));
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		// The body is whatever ClientUtil.getNameValuePairFromParams2 builds from the Params list.
		nameValuePairList = ClientUtil.getNameValuePairFromParams2(context,
				params);
		
		return nameValuePairList;
	}

	@Override
	public void selfDealWithResponse(InputStream istream, NewsAppClient.Client_Error err, Object listener) {
		JsonObject jsonObj = null;
		NewsAppClient.Client_Error code = err;
		// The response object's error overrides err; JSON is forwarded only when that code is
		// CLIENT_ERROR_SUCCESS, otherwise null.
		ResponseObject responseObj = getResponseObject(istream, err);
		if (responseObj != null) {
			code = responseObj.error;
			if (code == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObj = responseObj.jsonObj;
			}
		}
		// 回调listener
		if (listener != null && (listener instanceof ClientGetChannelListListener)) {
			((ClientGetChannelListListener)listener).onGetNewsListResponse(jsonObj, code);
		}
	}

	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// A null body from selfGetHttpBody means no entity is set.
		List<NameValuePair> httpBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet", "HttpBody=>" + (httpBody==null ? "null" : httpBody.toString()));
		if (httpBody != null) {
			((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpBody, "UTF-8"));
		}
	}
	
	
}
