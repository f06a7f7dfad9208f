/*
 * Sends a form-encoded POST to the serverUrl taken from the task parameters, carrying the manifest
 * app key, the device id, a comma-joined list of registered app keys and an MD5 signature over
 * those fields, then passes the response body to a list listener. selfGetUrl, httpSetHeader and
 * httpPostSetEntity supply the request, and selfDealWithResponse handles the result; m_params must
 * be set and hold serverUrl.
 */
package com.cn21.task;

import android.util.Log;

import com.cn21.httpapi.ClientGetListListener;
import com.cn21.httpapi.ClientTaskDoGet;
import com.cn21.httpapi.PushAppClient;
import com.cn21.push.PushService;
import com.cn21.utils.MD5Util;
import com.cn21.android.news.utils.ManifestMetaData;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ClientTaskGetMqttInfo extends ClientTaskDoGet {

	public ClientTaskGetMqttInfo() {
		super("POST");
	}

	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("appKey", ManifestMetaData.getString(m_context, "21cn_apikey")));
		nvps.add(new BasicNameValuePair("deviceId", PushService.DEVICE_ID));
		nvps.add(new BasicNameValuePair("registeredApps", getRegisteredAppkey()));
		// The sign is computed from the three fields above and only then appended, so it is not
		// part of its own input.
		String sign = createSign(nvps, (String)m_params.get("serverUrl"));
		nvps.add(new BasicNameValuePair("sign", sign));

        return nvps;
	}

	// 生成签名
	private String createSign(List<NameValuePair> nvps, String url) {
		// Builds HTTP_METHOD + url followed by the name=value strings sorted and joined without
		// separators, e.g. appKey=a and deviceId=d give ...appKey=adeviceId=d; a null value
		// appears as the text null. The secret key is appended after the log line, so it is not
		// logged, then the whole string is URL-encoded and MD5-hashed; any failure leaves the
		// empty string as the sign.
		StringBuilder sb = new StringBuilder();
		sb.append(HTTP_METHOD + url);
		ArrayList<String> fields = new ArrayList<String>();
		if (nvps != null && nvps.size() > 0) {
			for (NameValuePair nvp : nvps) {
				fields.add(nvp.getName() + "=" + nvp.getValue());
			}
		}
		Collections.sort(fields);
		for (String field : fields) {
			sb.append(field);
		}
		Log.d("ClientTaskGetMqttInfo", sb.toString());
		sb.append(ManifestMetaData.getString(m_context, "21cn_secretkey"));
		String sign = "";
		try {
			sign = MD5Util.md5(URLEncoder.encode(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Prefixes each key with a comma and drops the first character, e.g. {a, b} gives ",a,b" then
	 * "a,b", in the set's iteration order; an empty set returns null.
	 */
	private String getRegisteredAppkey() {
		Set<String> keyset =  PushService.getRegisteredAppkey();
		StringBuilder sb = new StringBuilder();
		for (String key : keyset) {
			sb.append(",").append(key);
		}
		String result = sb.toString();
		return (result.length()>0)?result.trim().substring(1): null;
	}


	@Override
	protected String selfGetUrl() {
		String url = (String)m_params.get("serverUrl");
		Log.d("ClientTaskGetChannelList", "url:" + url);
		return url;
	}

	@Override
	public void selfDealWithResponse(InputStream iStrm, PushAppClient.Client_Error error, Object listener) {
		// The response object's error replaces the passed-in one when present; the JSON string is
		// passed on only for success, otherwise the listener gets null with the error. Listeners
		// of any other type are ignored.
		ResponseObject respObj = getResponseObject(iStrm, error);

		String jsonObjstr = null;

		if (respObj != null) {
			error = respObj.error;
			if (error == PushAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObjstr = respObj.jsonObj;
			}
		}

		if (listener != null) {
			if (listener instanceof ClientGetListListener) {
				((ClientGetListListener) listener).onGetNewsListResponse(jsonObjstr, error);
			}
		}
	}

	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		List<NameValuePair> nvps = selfGetHttpBody();
		Log.d("ClientTaskDoGet", "HttpBody=>" + (nvps == null ? "null" : nvps.toString()));
		// A null body leaves the POST without an entity; the pairs are form-encoded as UTF-8 to
		// match the Content-Type set in httpSetHeader.
		if (nvps != null) {
            ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		}
	}

	@Override
	protected void httpSetHeader() {
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
