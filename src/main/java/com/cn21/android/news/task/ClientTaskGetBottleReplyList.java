/*
 * Requests a list with GET by joining the configured path, the shared base query pairs and the
 * channel parameter string, and hands the parsed JSON reply to a ClientGetChannelListListener. The
 * base task calls selfGetUrl to build the address and selfDealWithResponse with the returned
 * stream. Both the path and the params list come from m_params under keys read from string
 * resources. selfGetHttpBody returns null, so the request carries no entity.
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

public class ClientTaskGetBottleReplyList extends ClientTaskDoGet {

	public ClientTaskGetBottleReplyList() {
		super("GET");
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}

	@Override
	protected String selfGetUrl() {
		String urlPath = (String) m_params.get(m_context
				.getString(R.string.url_param_name_url_path));

		Log.d("ClientTaskGetChannelList", "url:" + urlPath);

		List<NameValuePair> nameValuePairList = ClientUtil
				.getHttpBaseNameValuePairs2(m_context);

		// paramLabelFlag is cleared after the first pair and paramLabelAppendFlag set, so only the
		// first pair gets '?' and each later one '&': x=1, y=2 becomes ?x=1&y=2.
		boolean paramLabelFlag = true;
		boolean paramLabelAppendFlag = false;
		for (NameValuePair nameValuePair : nameValuePairList) {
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
		// An unchecked cast: whatever is stored under the channels key must be a List of
		// NewsAppClient.Params.
		List<NewsAppClient.Params> list = (List<NewsAppClient.Params>) m_params
				.get(m_context.getString(R.string.url_param_name_channels));
		// Appended with '&' after the base pairs, so the channel parameters always come last in
		// the query.
		urlPath += "&"
				+ ClientUtil.getChannelListParamsRequestString2(m_context,
						list);

		return urlPath;
	}

	@Override
	public void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		ResponseObject responseObject = getResponseObject(inputStream, result);

		// On a parsed response the incoming result is overwritten by responseObject.error, and
		// JSON is kept only for CLIENT_ERROR_SUCCESS; otherwise the listener receives null.
		JsonObject jsonObj = null;
		if (null != responseObject) {
			result = responseObject.error;
			if (result == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObj = responseObject.jsonObj;
			}
		}
		// A null target or one of another type gets no callback.
		if (null != target
				&& target instanceof ClientGetChannelListListener) {
			ClientGetChannelListListener clientGetNewsListListener = (ClientGetChannelListListener) target;
			clientGetNewsListListener.onGetNewsListResponse(jsonObj, result);
		}
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// The body is null here, so the method only logs it and attaches nothing.
		List<NameValuePair> httpPostBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet"
				,"HttpBody=>" + (httpPostBody == null ? "null" : httpPostBody.toString()));
	    if (httpPostBody != null) {
	    	((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpPostBody, "UTF-8"));
	    }
	}
}
