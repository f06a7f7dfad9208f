/*
 * Queries user-coin data with a GET whose full URL is produced by FlowUtils.sendVideoMsg. That
 * call takes the channel-parameter string and the user-coin server URL. The parsed JSON goes to a
 * ClientGetChannelListListener. No request body is built: selfGetHttpBody returns null and
 * httpPostSetEntity is empty.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.business.FlowUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ClientTaskGetUserCoin extends ClientTaskDoGet{
	public ClientTaskGetUserCoin() {
		super("GET");
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}

	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
	}
	
	@Override
	protected void selfDealWithResponse(InputStream in,
			NewsAppClient.Client_Error error, Object listener) {
		JsonObject jsonObj = null;
		ResponseObject responseObject = getResponseObject(in, error);
		if(responseObject != null){
			// The error parsed from the body, when available, replaces the incoming one.
			error = responseObject.error;
			// Only success exposes the JSON; failures pass null with the error.
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				jsonObj = responseObject.jsonObj;
			}
		}
		
		if(listener != null){
			// Other listener types get no callback.
			if (listener instanceof ClientGetChannelListListener) {
				((ClientGetChannelListListener) listener).onGetNewsListResponse(jsonObj, error);
			}
		}
	}

	@Override
	protected String selfGetUrl() {
		  @SuppressWarnings("unchecked")
	      List<NewsAppClient.Params> channels =(List<NewsAppClient.Params>) m_params.get(m_context.getString(R.string.url_param_name_channels));
		  
		  String serverUrl = ClientUtil.getUserCoinServerUrl(m_context);
	      // The value FlowUtils returns is used unchanged as the request URL.
	      return FlowUtils.sendVideoMsg(ClientUtil.getChannelListParamsRequestString2(m_context, channels), serverUrl);
	}
	
	
}
