/*
 * GET task that drops a relay bottle, building its entire request in the URL. The path from
 * m_params is followed by "?" and the common base pairs from ClientUtil.getHttpBaseNameValuePairs2
 * joined with "&". After that come "&" and the business string made from the Params list. No body
 * is sent. The JSON result and error code go to a ClientGetChannelListListener.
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
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskDropRelayBottle extends ClientTaskDoGet {

	public ClientTaskDropRelayBottle() {
		// With "GET" there is no body, so selfGetHttpBody returns null and all data goes into the
		// URL.
		super("GET");
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}

	@Override
	protected String selfGetUrl() {
		String url = (String)(m_params.get(m_context.getString(R.string.url_param_name_url_path)));
		Log.d("ClientTaskGetChannelList", "url:" + url);
		// 添加通用公共参数
		boolean bFirst = true;
		boolean bSecond = false;
		// Example: base pairs k=v and m=n plus business string id=5 produce path?k=v&m=n&id=5.
		List<NameValuePair> pairList = ClientUtil.getHttpBaseNameValuePairs2(m_context);
		final Iterator<NameValuePair> iter = pairList.iterator();
		while (iter.hasNext()) {
			final NameValuePair param = iter.next();
			if (bFirst) {
				url = url + "?";
			}
			if (bSecond) {
				url = url + "&";
			}
			bFirst = false;
			bSecond = true;
			 // Each pair is written as name=value exactly as returned, with no encoding applied in
			 // this method.
			 url = url + param.getName() + "=" + param.getValue();
		}
		// 添加业务参数
		List<NewsAppClient.Params> params = (List<NewsAppClient.Params>)(m_params.get(m_context.getString(R.string.url_param_name_channels)));
		String paramsStr = ClientUtil.getChannelListParamsRequestString2(m_context,
				params);
		// With an empty pairList the result is path followed by "&" and the business string, with
		// no "?".
		url =  url + "&" + paramsStr;
		
		return url;
	}

	@Override
	public void selfDealWithResponse(InputStream istream, NewsAppClient.Client_Error err, Object listener) {
		JsonObject jsonObj = null;
		NewsAppClient.Client_Error code = err;
		// The response object's error, if present, replaces err; JSON is forwarded only on
		// CLIENT_ERROR_SUCCESS, otherwise null.
		ResponseObject responseObj = getResponseObject(istream, err);
		if (responseObj != null) {
			code = responseObj.error;
			if (code == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObj = responseObj.jsonObj;
			}
		}
		// 回调listener
		if (listener != null && (listener instanceof ClientGetChannelListListener)) {
			((ClientGetChannelListListener)listener).onGetNewsListResponse(jsonObj, code);
		}
	}

	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> httpBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet", "HttpBody=>" + (httpBody==null ? "null" : httpBody.toString()));
		if (httpBody != null) {
			((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpBody, "UTF-8"));
		}
	}
}
