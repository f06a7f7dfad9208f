/*
 * Posts the app and web-app identity to the upgrade endpoint and turns the JSON reply into a
 * WebappVersionObject for a GetWebappLastestVersionListener. The overridden hooks supply the
 * address (selfGetUrl), the UTF-8 form body (httpPostSetEntity built from selfGetHttpBody) and the
 * reply handling (selfDealWithResponse). The caller must put the current web-app version code and
 * id into m_params under the boxed resource ids before the body is built.
 */
package com.cn21.android.cloundappFramework.task;

import android.content.Context;

import com.cn21.android.cloundappFramework.listener.GetWebappLastestVersionListener;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.entity.WebappVersionObject;
import com.cn21.android.news.helper.DownloadFileObject;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ClientTaskGetWebappLastestVersion extends ClientTaskDoGet{
	public ClientTaskGetWebappLastestVersion(){
		// The method must stay POST, because httpPostSetEntity casts httpRequest to HttpPost.
		super("POST");
	}
	
	@Override
	protected String selfGetUrl() {
		String urlString = String.format("%s%s",
				ClientUtil.getServerUrl(AppApplication.getAppContext()),
				AppApplication.getAppContext().getString(R.string.api_webapp_upgrade));
		
		Log.i(AppApplication.getAppContext().getString(R.string.log_tag), "ClientTaskGetWebappLastVersion=>urlString:"+urlString);
		return urlString;
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		Context context = AppApplication.getAppContext();
		List<NameValuePair> postParams = ClientUtil.getHttpBaseNameValuePairs(context);
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_appId), context.getString(R.string.appId)));
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_appVersionCode), AppApplication.getAppVersion().toString()));
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_channelName), AppApplication.getChannelName()));
		// m_params is keyed by the resource id boxed as Integer; if either key is missing, get
		// returns null and toString throws NullPointerException.
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_webappVersionCode), m_params.get(Integer.valueOf(R.string.url_param_name_webappVersionCode)).toString()));
		postParams.add(new BasicNameValuePair(context.getString(R.string.url_param_name_eqWebappId), m_params.get(Integer.valueOf(R.string.url_param_name_eqWebappId)).toString()));
		
		return postParams;
	}

	@Override
	protected void selfDealWithResponse(InputStream inputStream,
			NewsAppClient.Client_Error error, Object listener) {
		// Stays null, and reaches the listener as null, when there is no parsed response or the
		// server reports an error.
		WebappVersionObject versionObject = null;
		ResponseObject respObject = getResponseObject(inputStream, error);
		if(respObject != null){
			// The server's own error code replaces the one passed in, so a readable error reply
			// reaches the listener with the server's code.
			error = respObject.error;
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				final int Code_Update = 1;//判断请求需要更新，则updateCode=1
				JsonObject jsonObj = respObject.jsonObj;
				// Created before parsing, so a reply with hasUpdate false still yields a non-null
				// object whose updateCode is not set to 1, which ClientTaskdWebappUpdate treats as
				// no update.
				versionObject = new WebappVersionObject();
				try {
					boolean bToUpdate = jsonObj.get(m_context.getString(R.string.json_name_hasUpdate)).getAsBoolean();
					if (bToUpdate) {
						versionObject.updateCode = Code_Update;
						versionObject.isAllFileNew = jsonObj.get(m_context.getString(R.string.json_name_isAllFilesNew)).getAsBoolean();
						versionObject.versionName = jsonObj.get(m_context.getString(R.string.json_name_versionName)).getAsString();
						versionObject.versionCode = jsonObj.get(m_context.getString(R.string.json_name_versionCode)).getAsLong();

						// The files key is a literal, unlike the other JSON names read from
						// resources; each element must be a JSON object or the cast throws.
						JsonArray jsonArray = jsonObj.get("files").getAsJsonArray();
						for (JsonElement jsonElement : jsonArray) {
							JsonObject jObject = (JsonObject) jsonElement;
							DownloadFileObject fileObject = new DownloadFileObject();

							fileObject.savePath = jObject.get(m_context.getString(R.string.json_name_filePath)).getAsString();
							fileObject.fileDownUrl = jObject.get(m_context.getString(R.string.json_name_downloadLink)).getAsString();
							fileObject.filename = jObject.get(m_context.getString(R.string.json_name_fileName)).getAsString();
							versionObject.fileList.add(fileObject);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A missing or mistyped field discards the partial data and returns a fresh
					// object while error stays SUCCESS, so the listener sees no update rather than
					// a failure.
					versionObject = new WebappVersionObject();
				}
			}
		}
	
		if(listener != null && (listener instanceof GetWebappLastestVersionListener)){
			((GetWebappLastestVersionListener)listener).onGetWebappLastestVersionResponse(versionObject, error);
		}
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
