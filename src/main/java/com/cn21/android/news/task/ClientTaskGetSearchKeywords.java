/*
 * POSTs keyword parameters to a caller-supplied URL path and passes the parsed JSON to a
 * ClientGetChannelListListener. The keyword list is stored in m_params under the channels resource
 * key and converted to form pairs by ClientUtil. httpPostSetEntity then encodes those pairs in
 * UTF-8. The URL carries no query string.
 */
package com.cn21.android.news.task;

import android.content.Context;
import android.util.Log;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskGetSearchKeywords extends ClientTaskDoGet{

	public ClientTaskGetSearchKeywords(){
		super("POST");
	}
	
	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		Context c = AppApplication.getAppContext();
        
        @SuppressWarnings("unchecked")
		List<NewsAppClient.Params> keywords =(List<NewsAppClient.Params>) m_params.get(m_context.getString(R.string.url_param_name_channels));
		// Discarded on the next line when ClientUtil's list is assigned.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = ClientUtil.getNameValuePairFromParams2(c, keywords);
		
		return nameValuePairs;
	}

	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> nameValuePairs = selfGetHttpBody();
		String nvpNullTag = nameValuePairs==null?"null":nameValuePairs.toString();
		// Logs the outgoing pairs, or "null" when ClientUtil returned none.
		Log.d("ClientTaskDoGet","HttpBody=>"+nvpNullTag);
		// Without pairs, no entity is attached to the POST.
		if(nameValuePairs != null){
			((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		}
	}

	@Override
	public void selfDealWithResponse(InputStream in,
			NewsAppClient.Client_Error error, Object listener) {
		JsonObject jsonObj = null;
		ResponseObject responseObject = getResponseObject(in, error);
		if(responseObject != null){
			// The body's own error code replaces the incoming error when parsing produced a
			// ResponseObject.
			error = responseObject.error;
			// Only a success code lets the JSON through; every other code yields null.
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				jsonObj = responseObject.jsonObj;
			}
		}
		
		if(listener != null){
			// Listeners of another type get no callback.
			if (listener instanceof ClientGetChannelListListener) {
				((ClientGetChannelListListener) listener).onGetNewsListResponse(jsonObj, error);
			}
		}
	}

    @Override
    protected String selfGetUrl() {
        // The caller's path is returned unchanged, and the log tag is the same one the
        // article-list task uses.
        String url = (String) m_params.get(m_context.getString(R.string.url_param_name_url_path));

        Log.d("ClientTaskGetSearchArticleList", "url:"+url);

        return url;
    }
	
}
