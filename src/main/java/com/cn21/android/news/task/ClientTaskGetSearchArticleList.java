/*
 * POSTs search parameters to a caller-supplied URL path and reports the parsed JSON to a
 * ClientGetChannelListListener. The parameters are read from m_params under the channels resource
 * key and turned into name-value pairs by ClientUtil. httpPostSetEntity then form-encodes them in
 * UTF-8. The URL carries no query string of its own.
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

public class ClientTaskGetSearchArticleList extends ClientTaskDoGet{

	public ClientTaskGetSearchArticleList(){
		super("POST");
	}
	
	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		Context c = AppApplication.getAppContext();
        
        @SuppressWarnings("unchecked")
		List<NewsAppClient.Params> params =(List<NewsAppClient.Params>) m_params.get(m_context.getString(R.string.url_param_name_channels));
		// This empty list is replaced on the next line, so the result depends only on what
		// ClientUtil returns.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = ClientUtil.getNameValuePairFromParams2(c, params);
		
		return nameValuePairs;
	}



	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> nameValuePairs = selfGetHttpBody();
		String nvpNullTag = nameValuePairs==null?"null":nameValuePairs.toString();
		// Logs the pairs, or "null", before the entity is set.
		Log.d("ClientTaskDoGet","HttpBody=>"+nvpNullTag);
		// If ClientUtil returns null, the POST goes out with no entity.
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
			// A parsed error overrides the incoming one; without a ResponseObject the incoming
			// error is reported.
			error = responseObject.error;
			// jsonObj is filled only on success, so failures reach the listener with null JSON.
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				jsonObj = responseObject.jsonObj;
			}
		}
		
		if(listener != null){
			// Other listener types receive nothing.
			if (listener instanceof ClientGetChannelListListener) {
				((ClientGetChannelListListener) listener).onGetNewsListResponse(jsonObj, error);
			}
		}
	}

    @Override
    protected String selfGetUrl() {
        // The path is used as given, with no parameters appended.
        String url = (String) m_params.get(m_context.getString(R.string.url_param_name_url_path));

        Log.d("ClientTaskGetSearchArticleList", "url:"+url);

        return url;
    }
	
}
