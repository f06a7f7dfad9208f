/*
 * Sends a POST to the configured path with a form body built from the channels params list, then
 * passes the parsed JSON reply to a ClientGetChannelListListener. The base task calls selfGetUrl
 * for the address and httpPostSetEntity to fill the request. httpPostSetEntity in turn calls
 * selfGetHttpBody, so the body is rebuilt from m_params at that moment.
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

public class ClientTaskGetComplanints extends ClientTaskDoGet {

	public ClientTaskGetComplanints() {
		super("POST");
	}

	@Override
	protected void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		
		// A parsed response replaces result with its own error, and JSON is kept only on
		// CLIENT_ERROR_SUCCESS; the listener otherwise gets null.
		ResponseObject responseObject = getResponseObject(inputStream,result);
        
		JsonObject jsonObj = null;
		if (null != responseObject) {
			result = responseObject.error;
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == result) {
				jsonObj = responseObject.jsonObj;
			}
		}
        if (null != target && ((target instanceof ClientGetChannelListListener))) {
			((ClientGetChannelListListener)target).
				onGetNewsListResponse(jsonObj, result);
		}
	}

	@Override
	protected String selfGetUrl() {
		
		// No query string is added; every parameter travels in the body instead.
		String urlPath =
				(String) m_params.get(m_context.getString(R.string.url_param_name_url_path));
		
	    Log.d("ClientTaskGetComplanints","url:"+urlPath); 
		return urlPath;
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		// Pairs are built with the application context, while the list key is still resolved
		// through m_context.
		Context context = AppApplication.getAppContext();
		List<NewsAppClient.Params> list = (List<NewsAppClient.Params>)m_params.get(m_context.getString(R.string.url_param_name_channels));
		List<NameValuePair> postContent = new ArrayList<NameValuePair>();
		// The new ArrayList is replaced by the list getNameValuePairFromParams2 returns, so the
		// body is exactly that list.
		postContent = ClientUtil.getNameValuePairFromParams2(context,list);
		return postContent;
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> httpPostBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet"
				,"HttpBody=>" + (httpPostBody == null ? "null" : httpPostBody.toString()));
	    // A non-null body is form-encoded as UTF-8 and set on httpRequest, which must be an
	    // HttpPost for the cast to succeed.
	    if (httpPostBody != null) {
	    	((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpPostBody, "UTF-8"));
	    }
	}

}
