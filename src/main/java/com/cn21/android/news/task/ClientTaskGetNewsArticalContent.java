/*
 * Fetches an article body with GET and passes it to a ClientGetNewsArticalContentListener as raw
 * text rather than parsed JSON. selfGetUrl builds the address from the configured path and the
 * channel parameter string only, without the base query pairs. selfDealWithResponse reads the
 * reply stream whole. No request body is sent.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskGetNewsArticalContent extends ClientTaskDoGet {

	public ClientTaskGetNewsArticalContent() {
		super("GET");
	}

	@Override
	protected void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error result, Object target) {
		Log.d("GetNewsArticalContentTask","GetNewsArticalContentTask selfDealWithResponse!");
		// Starting from "" means the listener gets an empty string when no stream arrived.
		String content = "";
		if (inputStream != null) {	
			// StringUtil reads the entire stream into one String.
			content = StringUtil.InputStream2String(inputStream);
		}
		// result is forwarded unchanged because no response object is parsed here; targets of
		// other types get no callback.
		if (null != target
					&& target instanceof ClientGetNewsArticalContentListener) {
			ClientGetNewsArticalContentListener clientgetNewsArticalContentListser =
					(ClientGetNewsArticalContentListener) target;
			clientgetNewsArticalContentListser.onGetNewsArticalContentResponse(content,
					result);
		}
	}
	
	@Override
	protected String selfGetUrl() {
		String urlPath = (String) m_params.get(m_context.getString(R.string.url_param_name_url_path));
		Log.d("ClientTaskGetChannelList","url:"+urlPath); 
		// Unchecked cast: the channels entry must be a List of NewsAppClient.Params.
		List<NewsAppClient.Params> list = (List<NewsAppClient.Params>)m_params.get(m_context.getString(R.string.url_param_name_channels));
		// The query is just '?' plus the string from getChannelListParamsRequestString2.
		urlPath +="?" + ClientUtil.getChannelListParamsRequestString2(m_context,list);
		return urlPath;
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		return null;
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// selfGetHttpBody returns null, so only the log line runs.
		List<NameValuePair> httpPostBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet"
				,"HttpBody=>" + (httpPostBody == null ? "null" : httpPostBody.toString()));
	    if (httpPostBody != null) {
	    	((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpPostBody, "UTF-8"));
	    }
	}

}
