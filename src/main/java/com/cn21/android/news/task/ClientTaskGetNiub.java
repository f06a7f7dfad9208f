/*
 * Issues a GET to a URL that FlowUtils.sendVideoMsg builds from the channel parameter string and
 * ClientUtil.niuBServerUrl. The parsed JSON reply goes to a ClientGetChannelListListener and is
 * then logged. Unlike the other tasks, it never reads the url path entry in m_params.
 * httpPostSetEntity is empty, so no body is attached.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.business.FlowUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ClientTaskGetNiub extends ClientTaskDoGet {

	public ClientTaskGetNiub() {
		super("GET");
	}

	@Override
	protected void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		ResponseObject responseObject = getResponseObject(inputStream,result);
		
		// JSON is kept only when a response object was parsed with CLIENT_ERROR_SUCCESS; that
		// parsed error then replaces result.
		JsonObject jsonObj = null; 
		if (null != responseObject) {
	      result = responseObject.error;
	      if (result == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
	         jsonObj = responseObject.jsonObj;
	      }
	    }
		if ((null != target)
	        && ((target instanceof ClientGetChannelListListener))) {
	      ((ClientGetChannelListListener)target).onGetNewsListResponse(jsonObj,
	        result);
	  		}
		// Logged after the callback; String.valueOf prints "null" when no JSON was kept.
		Log.d("ClientTaskGetNiub",String.valueOf(jsonObj));
	}

	@Override
	protected String selfGetUrl() {
		// The channels entry is cast unchecked to a List of NewsAppClient.Params.
		List<NewsAppClient.Params> list=(List<NewsAppClient.Params>) m_params.get(m_context.getString(R.string.url_param_name_channels));
		Log.d("ClientTaskGetNiub","selfGetUrl"+list);
		// The server address uses the application context, while the parameter string uses
		// m_context.
		String sendUrl=FlowUtils.sendVideoMsg(
				ClientUtil.getChannelListParamsRequestString2(m_context, list)
				,ClientUtil.niuBServerUrl(AppApplication.getAppContext()));
		return sendUrl;
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		
	}

}
