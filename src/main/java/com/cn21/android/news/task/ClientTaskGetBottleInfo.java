/*
 * Builds a GET request from a configured path, the shared base query pairs and a channel parameter
 * string, then passes the server's JSON reply to a ClientGetChannelListListener. ClientTaskDoGet
 * drives these hooks. selfGetUrl reads the path and a params list from m_params, both keyed by
 * resource strings. selfDealWithResponse turns the stream into a response object through
 * getResponseObject before calling back. No form body is sent, because selfGetHttpBody returns
 * null.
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

public class ClientTaskGetBottleInfo extends ClientTaskDoGet {

	public ClientTaskGetBottleInfo() {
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

		// The two flags put '?' before the first base pair and '&' before each later one, so pairs
		// a=1 and b=2 give path?a=1&b=2.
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
		// The list stored under the channels key is cast without a check, so m_params must hold a
		// List of NewsAppClient.Params there.
		List<NewsAppClient.Params> list = (List<NewsAppClient.Params>) m_params
				.get(m_context.getString(R.string.url_param_name_channels));
		// The channel string is joined with '&', which expects the loop above to have opened the
		// query with '?'.
		urlPath += "&"
				+ ClientUtil.getChannelListParamsRequestString2(m_context,
						list);

		return urlPath;
	}

	@Override
	public void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		ResponseObject responseObject = getResponseObject(inputStream, result);

		// jsonObj stays null unless a response object was parsed and its error equals
		// CLIENT_ERROR_SUCCESS; when parsed, the listener gets that error in place of the incoming
		// result.
		JsonObject jsonObj = null;
		if (null != responseObject) {
			result = responseObject.error;
			if (result == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObj = responseObject.jsonObj;
			}
		}
		if (null != target
				&& target instanceof ClientGetChannelListListener) {
			ClientGetChannelListListener clientGetNewsListListener = (ClientGetChannelListListener) target;
			clientGetNewsListListener.onGetNewsListResponse(jsonObj, result);
		}
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// Since selfGetHttpBody returns null, this only logs "HttpBody=>null" and never reaches
		// the HttpPost cast.
		List<NameValuePair> httpPostBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet"
				,"HttpBody=>" + (httpPostBody == null ? "null" : httpPostBody.toString()));
	    if (httpPostBody != null) {
	    	((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpPostBody, "UTF-8"));
	    }
	}
}
