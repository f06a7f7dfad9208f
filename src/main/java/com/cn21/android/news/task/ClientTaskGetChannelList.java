/*
 * Fetches the channel list with GET. The URL is the configured path, then the base query pairs
 * from ClientUtil, then the channel parameter string. The reply is given as parsed JSON to a
 * ClientGetChannelListListener. ClientTaskDoGet calls selfGetUrl for the address and
 * selfDealWithResponse with the reply stream. m_params must hold the path and the params list
 * under resource-string keys before those calls.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskGetChannelList extends ClientTaskDoGet{
	
	
	public ClientTaskGetChannelList() {
		super("GET");
	}


	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}

	@Override
	protected String selfGetUrl() {
		String urlPath = (String)m_params.get(m_context.getString(R.string.url_param_name_url_path));

		Log.d("ClientTaskGetChannelList","url:"+urlPath);
		
		List<NameValuePair> nameValuePairList = ClientUtil.getHttpBaseNameValuePairs2(m_context);
		
		// First pair is prefixed with '?', every later pair with '&'; for pairs p=1, q=2, r=3 the
		// suffix is ?p=1&q=2&r=3.
		boolean paramLabelFlag = true;
		boolean paramLabelAppendFlag = false;
		for (NameValuePair nameValuePair : nameValuePairList)  {
			if (paramLabelFlag) {
				urlPath += "?";
			}
			if (paramLabelAppendFlag) {
				urlPath += "&";
			}
			paramLabelFlag = false;
			paramLabelAppendFlag = true;
			urlPath += nameValuePair.getName() + "=" + nameValuePair.getValue();
		}
		// The list is cast without a check from m_params, so the caller must store a List of
		// NewsAppClient.Params under this key.
		List<NewsAppClient.Params> list = (List<NewsAppClient.Params>)m_params.get(m_context.getString(R.string.url_param_name_channels));
		// The channel string follows the base pairs after '&'.
		urlPath += "&" + ClientUtil.getChannelListParamsRequestString2(m_context,list);
		return urlPath;
	}


	@Override
	public void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		ResponseObject responseObject = getResponseObject(inputStream,
				result);
		
		// jsonObj is set only when getResponseObject returned an object whose error is
		// CLIENT_ERROR_SUCCESS; that error also replaces result before the callback.
		JsonObject jsonObj = null;
		if (null != responseObject) {
			result = responseObject.error;
			if (result == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObj = responseObject.jsonObj;
			}
		}
		// Only a ClientGetChannelListListener is notified; other targets are ignored.
		if (null != target
				&& target instanceof ClientGetChannelListListener) {
			ClientGetChannelListListener clientGetNewsListListener = (ClientGetChannelListListener)target;
			clientGetNewsListListener.onGetNewsListResponse(jsonObj, result);
		}
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// selfGetHttpBody gives null, so nothing is set on the request beyond the log line.
		List<NameValuePair> httpPostBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet"
				,"HttpBody=>" + (httpPostBody == null ? "null" : httpPostBody.toString()));
	    if (httpPostBody != null) {
	    	((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpPostBody, "UTF-8"));
	    }
	}

}
