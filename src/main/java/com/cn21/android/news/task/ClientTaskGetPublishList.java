/*
 * Builds a GET URL for a list request in three steps: the caller's path, then base query pairs
 * from ClientUtil, then a channel-parameter string. The parsed JSON is sent to a
 * ClientGetChannelListListener. No body is sent, so httpPostSetEntity only logs "HttpBody=>null".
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

public class ClientTaskGetPublishList extends ClientTaskDoGet{
	
	public ClientTaskGetPublishList() {
		super("GET");
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		// A GET has no form body, so httpPostSetEntity below sets no entity.
		return null;
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> nameValuePairs = selfGetHttpBody();
		String nvpNullTag = nameValuePairs==null?"null":nameValuePairs.toString();
		Log.d("ClientTaskDoGet","HttpBody=>"+nvpNullTag);
		if(nameValuePairs != null){
			((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		}
	}

	@Override
	protected String selfGetUrl() {
		String url = (String) m_params.get(m_context.getString(R.string.url_param_name_url_path));

		Log.d("ClientTaskGetChannelList", "url:"+url);
	        
		List<NameValuePair> nameValuePairs = ClientUtil.getHttpBaseNameValuePairs2(m_context);
		// isFirst adds "?" before the first pair, and appendAnd adds "&" before each later pair.
		// Example: pairs a=1 and b=2 on "/list" give "/list?a=1&b=2".
		boolean appendAnd = false;
		boolean isFirst=true;
		// Names and values are joined without encoding. An empty list adds no "?" at all.
		for (NameValuePair nvp : nameValuePairs) {
			if(isFirst){
				url += "?";
				isFirst=false;
			}
			
			if(appendAnd){
				url += "&";
			}
			appendAnd = true;
			url = url + nvp.getName() + "=" + nvp.getValue();
		}
		
		@SuppressWarnings("unchecked")
		List<NewsAppClient.Params> params = (List<NewsAppClient.Params>) m_params.get(m_context.getString(R.string.url_param_name_channels));
		
		// The channel string is joined with "&", which assumes the loop above has already opened
		// the query with "?".
		url += "&" + ClientUtil.getChannelListParamsRequestString2(m_context, params);
		
		return url;
	}

	@Override
	public void selfDealWithResponse(InputStream in,
			NewsAppClient.Client_Error error,
			Object listener) {
		JsonObject jsonObj = null;
		ResponseObject responseObject = getResponseObject(in, error);
		if(responseObject != null){
			// The error parsed from the body takes over from the incoming error; a null
			// ResponseObject leaves the incoming error in place.
			error = responseObject.error;
			// The JSON is handed on only for a success code; otherwise the listener receives null
			// with the error.
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				jsonObj = responseObject.jsonObj;
			}
		}
		
		if(listener != null){
			// No callback is made for other listener types.
			if (listener instanceof ClientGetChannelListListener) {
				((ClientGetChannelListListener) listener).onGetNewsListResponse(jsonObj, error);
			}
		}
	}
}
