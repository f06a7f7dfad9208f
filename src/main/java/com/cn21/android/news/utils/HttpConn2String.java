/*
 * Fetches a URL with GET and returns the body as a string inside an HttpResult, using 20 s connect
 * and read timeouts. execute builds the params, and getResponse gets its client from
 * getHttpClient, which stores it in mHttpClient under the lock. That lets forceCancel on another
 * thread shut it down, and execute's finally shuts down and clears whatever client is left.
 * Failures are never thrown; they are folded into the result's statu, errorCode and errMsg.
 */
package com.cn21.android.news.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpConn2String {
	/**
	 * Both timeouts are in milliseconds and are applied by createHttpParams.
	 */
	private static Integer CONNECTION_TIMEOUT = 20000;
	private static Integer SO_TIMEOUT = 20000;
	private HttpResult httpResult = null;
	private String url = null;
	private boolean mCanceled;
	private HttpClient mHttpClient;

	public HttpConn2String(String url) {
		this.url = url;
	}

	public HttpResult execute() {
		httpResult = new HttpResult();
		try {
			HttpResponse httpResponse = getResponse(this.url,
					createHttpParams());
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			// Statuses 200 to 206 count as success. EntityUtils.toString decodes the body with the
			// entity's charset, or ISO-8859-1 when none is given.
			if (statuscode >= 200 && statuscode <= 206) {
				String reponseString = EntityUtils.toString(httpResponse
						.getEntity());
				httpResult.statu = true;
				httpResult.result = reponseString;
			} else {
				httpResult.statu = false;
				httpResult.errorCode = ErrCodeMessage.DATA_ACCESS_FAILE_CODE;
				httpResult.errMsg = ErrCodeMessage.NETWORK_RESPONE_ERROR_CODE_MSG;
			}
		} catch (Exception e) {
			httpResult.statu = false;
			httpResult.errorCode = 4004;
			httpResult.errMsg = ErrCodeMessage.NETWORK_ERROR_CODE_MSG;
		} finally {
			synchronized (this) {
				if (mHttpClient != null) {
					mHttpClient.getConnectionManager().shutdown();
					mHttpClient = null;
				}
			}
		}
		return httpResult;
	}

	protected HttpResponse getResponse(final String apiUrl,
			final HttpParams httpParams) throws ClientProtocolException,
			IOException, UpUserCancelException {
		HttpClient httpclient = getHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(apiUrl);
		HttpResponse httpResponse = httpclient.execute(httpGet);
		// Cancel is checked only after the response arrives. A cancel during the request shows up
		// as an exception from the closed client, and one after it as UpUserCancelException;
		// execute catches both.
		if (isCanceled()) {
			throw new UpUserCancelException();
		}
		return httpResponse;
	}

	/**
	 * The client is published to mHttpClient under the same lock that forceCancel and execute's
	 * cleanup use.
	 */
	private final HttpClient getHttpClient(HttpParams httpParams) {
		HttpClient client;
		if (httpParams != null) {
			client = new DefaultHttpClient(httpParams);

		} else {
			client = new DefaultHttpClient();

		}
		synchronized (this) {
			mHttpClient = client;
		}
		return client;
	}

	protected final HttpParams createHttpParams() {
		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECTION_TIMEOUT);

		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		HttpConnectionParams.setTcpNoDelay(httpParams, true);

		return httpParams;
	}

	/**
	 * Whether the request has been cancelled
	 * 
	 * @return
	 */
	public boolean isCanceled() {
		return mCanceled;
	}

	/**
	 * 
	 * The force cancel method.
	 */
	public void forceCancel() {
		// If this runs before any client exists, nothing is shut down, but getResponse still
		// throws once its request returns, because mCanceled is set.
		synchronized (this) {
			mCanceled = true;
			if (mHttpClient != null) {
				// shutdowm
				mHttpClient.getConnectionManager().shutdown();
				mHttpClient = null;
			}
		}
	}

	/**
	 * 用户中途取消Exception
	 */
	public static class UpUserCancelException extends Exception {

		/**
		 * Marks a request that was cancelled mid-way; execute catches it like any other failure.
		 */
		private static final long serialVersionUID = 4260048778114316785L;

		public UpUserCancelException() {
			super();
		}

		public UpUserCancelException(String detailMessage) {
			super(detailMessage);

		}
	}
}
