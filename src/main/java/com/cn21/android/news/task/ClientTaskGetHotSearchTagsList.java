/*
 * Fetches the hot search tags with GET and reports the parsed JSON reply to a
 * ClientGetChannelListListener. selfGetUrl joins the configured path, the base query pairs from
 * ClientUtil and the channel parameter string. selfDealWithResponse unwraps the stream with
 * getResponseObject and forwards JSON and error code. Both m_params entries, the path and the
 * params list, must be stored under their resource-string keys before the base task calls these
 * hooks. No body is attached.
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

public class ClientTaskGetHotSearchTagsList extends ClientTaskDoGet {

	public ClientTaskGetHotSearchTagsList() {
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
	    
	    // paramLabelFlag marks the pair that still needs '?'; paramLabelAppendFlag, set after the
	    // first pair, adds '&' before the rest.
	    boolean paramLabelFlag = true;
	    boolean paramLabelAppendFlag = false;
	    
	    for (NameValuePair nameValuePair : nameValuePairList) {
	      if (paramLabelFlag) {
	        // The URL is rebuilt through a new StringBuilder at each step, which gives the same
	        // text as string concatenation.
	        urlPath = new StringBuilder(String.valueOf(urlPath)).append("?").toString();
	      }
	      if (paramLabelAppendFlag) {
	        urlPath = new StringBuilder(String.valueOf(urlPath)).append("&").toString();
	      }
	      paramLabelFlag = false;
	      paramLabelAppendFlag = true;
	      // Each pair is written as name=value, so base pairs u=1 and v=2 end up as ?u=1&v=2.
	      urlPath = new StringBuilder(String.valueOf(urlPath)).append(
	        nameValuePair.getName()).append("=").append(
	        nameValuePair.getValue()).toString();
	    }
	    // The channels entry is cast unchecked and must be a List of NewsAppClient.Params.
	    List<NewsAppClient.Params> list = (List<NewsAppClient.Params>) 
	    		m_params.get(m_context.getString(R.string.url_param_name_channels));
	    // Channel parameters are always placed last, after a joining '&'.
	    urlPath = new StringBuilder(String.valueOf(urlPath)).append("&").append(
	    		ClientUtil.getChannelListParamsRequestString2(m_context, list)).toString();
	      return urlPath;
	}


	@Override
	public void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		ResponseObject responseObject = getResponseObject(inputStream,result);
        
		// The listener gets JSON only for a parsed response whose error is CLIENT_ERROR_SUCCESS,
		// and it receives that parsed error instead of the passed-in result.
		JsonObject jsonObj = null;
		if (null != responseObject) {
			result = responseObject.error;
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == result) {
				jsonObj = responseObject.jsonObj;
			}
		}
        // Only a ClientGetChannelListListener target is notified.
        if (null != target && ((target instanceof ClientGetChannelListListener))) {
			((ClientGetChannelListListener)target).
				onGetNewsListResponse(jsonObj, result);
		}
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// The body is null, so nothing but the log line happens here.
		List<NameValuePair> httpPostBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet"
				,"HttpBody=>" + (httpPostBody == null ? "null" : httpPostBody.toString()));
	    if (httpPostBody != null) {
	    	((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpPostBody, "UTF-8"));
	    }
	}

}
