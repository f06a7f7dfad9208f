/*
 * Uploads a batch of log records as a form POST and hands the reply JSON to a
 * PostLogToServerListener. The body carries app id, app version and user serial number plus the
 * log list re-wrapped as a JSON string. The caller must store a JsonObject under the key logList
 * in m_params before the body is built, or the cast and member lookup fail.
 */
package com.cn21.android.cloundappFramework.task;

import android.content.Context;

import com.cn21.android.cloundappFramework.PostLogToServerListener;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ClientTaskPostLogToServer extends ClientTaskDoGet{
	public ClientTaskPostLogToServer(){
		// POST is required because httpPostSetEntity casts httpRequest to HttpPost.
		super("POST");
	}
	
	@Override
	protected void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error error, Object listener) {
		ResponseObject respObject = getResponseObject(inputStream, error);
		// Unlike the version task, the listener gets the error passed in, not the error parsed
		// from the reply; the JSON is null when no response object is produced.
		if(listener != null && (listener instanceof PostLogToServerListener)){
			((PostLogToServerListener)listener).onPostLogToServerFinish(respObject != null ? respObject.jsonObj : null, error);
		}
	}

	@Override
	protected String selfGetUrl() {
		String urlString = String.format("%s%s",
				ClientUtil.getServerUrl(AppApplication.getAppContext()),
				AppApplication.getAppContext().getString(R.string.api_app_postLogToServer));
		
		Log.i(AppApplication.getAppContext().getString(R.string.log_tag), "ClientTaskPostLogToServer=>urlString:"+urlString);
		return urlString;
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		Context context = AppApplication.getAppContext();
		// A fresh list rather than ClientUtil's base parameters, so only the four fields below are
		// sent.
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_appId), context.getString(R.string.appId)));
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_appVersionCode), AppApplication.getAppVersion().toString()));
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_serialNumber), AppApplication.getUserSerialNum()));
		// Extracts the log-list member of that JsonObject and wraps it as {"<name>":<member>}; for
		// example a member [{...},{...}] is sent as one form value holding that array under the
		// same name.
		String strValueTemp = "{\""+context.getString(R.string.json_name_logList)+"\":"+
					((JsonObject)m_params.get("logList")).get(context.getString(R.string.json_name_logList)).toString()+
					"}";
		postParams.add(new BasicNameValuePair(context.getString(R.string.json_name_logList), strValueTemp));
			
		return postParams;
	}
	
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> listNameValuePairs = selfGetHttpBody();
		
		Log.d("ClientTaskDoGet", "HttpBody=>"+((listNameValuePairs != null) ? listNameValuePairs.toString() : "null"));
		// A null body leaves the request without an entity.
		if (listNameValuePairs != null) {
			((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(listNameValuePairs,
					"UTF-8"));
		}
	}

}
