/*
 * Runs one HTTP request with Apache HttpClient and streams the body into the caller's
 * OutputStream, reporting percentage progress to an optional listener. execute builds a fresh
 * client under the object lock. shutdown, also reached from cancel on another thread, closes that
 * client's connection manager and clears the field. The cancelled flag is checked before the
 * request, on every read and when the result is decided. It is never reset, so a cancelled
 * instance returns false from later execute calls.
 */
package com.cn21.android.news.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HttpConn {
	private final static String TAG = HttpConn.class.getSimpleName();
	private HttpClient m_httpclient = null; // 请求对象
	private boolean m_Canceled = false; // 是否被取消
	private HttpParams m_Params = null; // 网络参数配置，为空时使用默认配置
	private DownloadFileProgressListener mListener = null;

	public HttpConn() {
	}

	/**
	 * 初始化
	 * 
	 * @param params
	 *            网络参数
	 */
	public HttpConn(HttpParams params) {
		m_Params = params;
	}

	public HttpConn(HttpParams params, DownloadFileProgressListener listener) {
		m_Params = params;
		mListener = listener;
		// This constructor reports 0% at once, before any request is made.
		mListener.onProgressChange(0);
	}

	public boolean execute(HttpRequestBase request, OutputStream outStream) {
		boolean ret = false;
		long startTime = System.currentTimeMillis();

		if (isCancelled())
			return ret;
		Log.d("HttpConn", "test HttpConn !!!!");

		synchronized (this) {// 创建HTTPCLIENT
			if (m_Params != null) {
				m_httpclient = new DefaultHttpClient(m_Params);
			} else {
				m_httpclient = new DefaultHttpClient();
			}
		}

		int bufSize = 2 * 1024;
		byte[] buf = new byte[bufSize];

		try {
			// cancel on another thread may have shut the client down and cleared the field right
			// after it was created.
			if (m_httpclient == null) {
				return ret;
			}
			HttpResponse response = m_httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			InputStream istream = entity.getContent();
			long contentLength = 0;
			long readCount = 0;
			int totalProgress = 0;
			int notifyProgress = 0;
			contentLength = entity.getContentLength();
			Integer statusCode = response.getStatusLine().getStatusCode();
			// Only statuses 200 to 209 are read; any other status returns false without reading
			// the body.
			if (!isCancelled() && statusCode >= 200 && statusCode < 210) {
				while (!isCancelled()) {
					int i = istream.read(buf);

					if (-1 != i) {
						readCount += i;
						if (outStream != null) {
							outStream.write(buf, 0, i);
						}
						if (null != mListener) {
							// With a known length the percentage follows the bytes read, for
							// example 12000 of 50000 gives 24. An unknown length (0 or less) adds
							// 10 per chunk instead. Both are capped at 100.
							if (contentLength > 0) {
								totalProgress = (int) ((double) readCount
										/ contentLength * 100.0);
							} else {
								totalProgress += 10;
							}
							if (totalProgress >= 100) {
								totalProgress = 100;
							}
							// 进度变化不足10%且未到90%时不通知
							if (totalProgress - notifyProgress < 10
									&& totalProgress < 90) {
								continue;
							}
							notifyProgress = totalProgress;
							mListener
									.onProgressChange(notifyProgress);
						}
					} else {
						break;
					}
				}
				long endTime = System.currentTimeMillis();
				Log.p(TAG, "消耗时间："+(endTime - startTime)+"ms ;" + " Url-->"+ request.getURI().toString()); 								
				Log.p(TAG, "contentLength : "+contentLength + " , read Count : "+readCount);	
				// A cancelled read returns false, whatever the length.
				if (contentLength > 0 && readCount != contentLength
						|| readCount == 0 || isCancelled()) {
					ret = false;
				} else {
					ret = true;
				}
			}

			buf = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after success, failure or a caught exception, so each call releases the client it
		// created.
		shutdown();
		return ret;
	}

	/**
	 * The flag is set before the shutdown, so an execute that is reading on another thread sees
	 * the cancel on its next check, and its connection is closed under it.
	 */
	public void cancel() {
		m_Canceled = true;
		shutdown();
	}

	private void shutdown() {
		synchronized (this) {
			if (m_httpclient != null) {
				// shutdowm
				m_httpclient.getConnectionManager().shutdown();
				m_httpclient = null;
			}
		}
	}

	public boolean isCancelled() {
		return m_Canceled;
	}
}
