/*
 * Uploads raw image bytes in one HTTP POST to the URL from ClientUtil.getUploadPicServerUrl and
 * returns the response body as text. doUploadPic wraps the private callServiceBybinary, so any
 * failure becomes a null result. Each call creates a fresh DefaultHttpClient and shuts it down
 * afterwards.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.utils.SingletonBase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UploadPicToTS extends SingletonBase {

	private Context mContext = AppApplication.getAppContext();

	protected UploadPicToTS() {
		super(true);
	}

	private static class SingletonHolder {
		private static UploadPicToTS instence = new UploadPicToTS();
	}

	public static UploadPicToTS getInstence() {
		return SingletonHolder.instence;
	}

	/**
	 * Returns null if anything throws (the stack trace is printed), an empty string when the
	 * response has no entity, and otherwise the body. The HTTP status is not inspected, so callers
	 * see only these three outcomes.
	 */
	public String doUploadPic(byte[] mBytes) {
		String result = null;

		try {
			result = callServiceBybinary(mBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String callServiceBybinary(byte[] reqData) throws Exception {
		String serverAddr = getRequestUrl();

		HttpResponse response = null;
		String resData = "";
		HttpClient httpClient = new DefaultHttpClient();
		try

		{
			HttpParams params = httpClient.getParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			HttpPost request = new HttpPost(serverAddr);

			// A null array still sends the POST, just without a body.
			if (reqData != null) {
				ByteArrayEntity rEntity = new ByteArrayEntity(reqData);
				request.setEntity(rEntity);
				rEntity.setContentType("binary/octet-stream");
				rEntity.setContentEncoding("UTF-8");
			}
			response = httpClient.execute(request);

			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				resData = EntityUtils.toString(resEntity);
				resEntity.consumeContent();

			}

		} finally

		{
			// Runs both on success and on exception, closing the connections of this per-call
			// client.
			httpClient.getConnectionManager().shutdown();
		}

		return resData;
	}

	private String getRequestUrl() {
		return ClientUtil.getUploadPicServerUrl(mContext);
	}
}
