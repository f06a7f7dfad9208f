/*
 * Loads the default navigation data with GET and passes the parsed JSON reply to a
 * ClientGetChannelListListener. The URL is the configured path, then the base query pairs from
 * ClientUtil, then the channel parameter string after '&'. ClientTaskDoGet calls selfGetUrl to get
 * the address and selfDealWithResponse with the reply stream. The path and the params list are
 * read from m_params under resource-string keys. No request body is set.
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

public class ClientTaskGetDefaultNav extends ClientTaskDoGet {
	
	public ClientTaskGetDefaultNav() {
		super("GET");
	}
	
	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}

	@Override
	protected String selfGetUrl() {
		String urlPath =
				(String) m_params.get(m_context.getString(R.string.url_param_name_url_path));
		
	    Log.d("ClientTaskGetChannelList","url:"+urlPath); 
	    
	    List<NameValuePair> nameValuePairList = ClientUtil.getHttpBaseNameValuePairs2(m_context);
	    
	    // The first flag adds '?' once before the first pair; the second adds '&' before every
	    // pair after it.
	    boolean paramLabelFlag = true;
	    boolean paramLabelAppendFlag = false;
	    
	    for (NameValuePair nameValuePair : nameValuePairList) {
	      if (paramLabelFlag) {
	        // Each append copies the current URL into a fresh StringBuilder and back to a String,
	        // so the result matches plain concatenation.
	        urlPath = new StringBuilder(String.valueOf(urlPath)).append("?").toString();
	      }
	      if (paramLabelAppendFlag) {
	        urlPath = new StringBuilder(String.valueOf(urlPath)).append("&").toString();
	      }
	      paramLabelFlag = false;
	      paramLabelAppendFlag = true;
	      // Name and value are joined with '='; pairs k=1 and m=2 yield path?k=1&m=2 after two
	      // passes.
	      urlPath = new StringBuilder(String.valueOf(urlPath)).append(
	        nameValuePair.getName()).append("=").append(
	        nameValuePair.getValue()).toString();
	    }
	    // Unchecked cast: the entry under the channels key has to be a List of
	    // NewsAppClient.Params.
	    List<NewsAppClient.Params> list = (List<NewsAppClient.Params>) 
	    		m_params.get(m_context.getString(R.string.url_param_name_channels));
	    // The channel string is appended after '&', so it relies on the loop having already
	    // written '?'.
	    urlPath = new StringBuilder(String.valueOf(urlPath)).append("&").append(
	    		ClientUtil.getChannelListParamsRequestString2(m_context, list)).toString();
	      return urlPath;
	}


	@Override
	public void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		
		ResponseObject responseObject = getResponseObject(inputStream,result);
        
		// JSON reaches the listener only when a response object was parsed with
		// CLIENT_ERROR_SUCCESS; a parsed error replaces the incoming result.
		JsonObject jsonObj = null;
		if (null != responseObject) {
			result = responseObject.error;
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == result) {
				jsonObj = responseObject.jsonObj;
			}
		}
        // Targets that are not ClientGetChannelListListener receive no callback.
        if (null != target && ((target instanceof ClientGetChannelListListener))) {
			((ClientGetChannelListListener)target).
				onGetNewsListResponse(jsonObj, result);
		}
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// selfGetHttpBody returns null, so this only logs and sets no entity.
		List<NameValuePair> httpPostBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet"
				,"HttpBody=>" + (httpPostBody == null ? "null" : httpPostBody.toString()));
	    if (httpPostBody != null) {
	    	((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpPostBody, "UTF-8"));
	    }
	}

}
