/*
 * Requests splash-image data by POSTing the app id, app version code and user serial number as a
 * UTF-8 form. The address is the new server URL joined with the splash API path from resources.
 * The parsed JSON and error go to a ClientGetSplashImageListener. Unlike the path-driven tasks,
 * this class reads nothing from m_params: both the URL and the body come from resources and
 * AppApplication.
 */
package com.cn21.android.news.task;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetSplashImageListener;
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

public class ClientTaskGetSplashImages extends ClientTaskDoGet{

	public ClientTaskGetSplashImages()
	{
		super("POST");
	}
	@Override
	protected void selfDealWithResponse(InputStream in,
			NewsAppClient.Client_Error error, Object listener)
	{
		JsonObject jsonObj = null;
		ResponseObject responseObject = getResponseObject(in, error);
		if(responseObject != null){
			// When a ResponseObject exists, the error parsed from the body is the one reported.
			error = responseObject.error;
			// The JSON is passed on only for a success code; otherwise the listener gets null.
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				jsonObj = responseObject.jsonObj;
			}
		}
		
		if(listener != null ){
			// Other listener types are skipped.
			if(listener instanceof ClientGetSplashImageListener){
				((ClientGetSplashImageListener)listener).onGetSlpashImageResponse(jsonObj, error);
			}
		}
		
	}

	@Override
	protected String selfGetUrl() {
		// Concatenates the server base URL and the API path with no separator added, so one of the
		// two must supply the slash.
		String url=ClientUtil.getNewServerUrl(m_context)+
				m_context.getString(R.string.api_app_get_splash_image);
		Log.d("DownloadSplashService", url);
		return url;
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		Context c = AppApplication.getAppContext();
        
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The appId value is read from a string resource rather than from AppApplication.
		nameValuePairs.add( new BasicNameValuePair( c.getString(R.string.url_param_name_appId), c.getString(R.string.appId)) );
		// The version object is sent in its toString form.
		nameValuePairs.add( new BasicNameValuePair( c.getString(R.string.url_param_name_appVersionCode), AppApplication.getAppVersion().toString()) );
		nameValuePairs.add( new BasicNameValuePair( c.getString(R.string.url_param_name_serialNumber), AppApplication.getUserSerialNum() ) );
		
		return nameValuePairs;
		
	}
	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> nameValuePairs = selfGetHttpBody();
		String nvpNullTag = nameValuePairs==null?"null":nameValuePairs.toString();
		// Logs the body; this class always builds three pairs, so it never logs "null".
		Log.d("ClientTaskDoGet","HttpBody=>"+nvpNullTag);
		// Form-encodes the three pairs in UTF-8 as the POST entity.
		if(nameValuePairs != null){
			((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		}
	}
}
