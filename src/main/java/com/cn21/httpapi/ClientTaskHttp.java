/*
 * Supplies HTTP tasks with shared connection settings and temporary files. createHttpParams gives
 * 30-second connect and socket timeouts, and both getCacheFile variants create a new file in the
 * context's cache directory, returning null if creation throws IOException.
 */
package com.cn21.httpapi;

import com.cn21.task.ClientTaskBase;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class ClientTaskHttp extends ClientTaskBase {

	/**
	 * 该次请求所用的网络连接。<br>
	 * 网络连接在网络请求前创建，网络请求结束后关闭,所以该参数只在网络请求期间有效<br>
	 */
	private HttpConn m_httpConn = null;

	/**
	 * 连接尝试次数
	 */
	private int m_maxTryTimes = 2;

	protected final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		return params;
	}

	/**
	 * 获取一个缓存文件
	 * 
	 * @return
	 */
	protected File getCacheFile() {
		File cacheFile = null;
		try {
			// A random UUID prefix keeps concurrent tasks from sharing a name, and a null suffix
			// makes File.createTempFile use ".tmp".
			cacheFile = File.createTempFile(UUID.randomUUID().toString(), null,
					ClientUtil.getCacheDir(m_context));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return cacheFile;
	}

	/**
	 * File.createTempFile rejects a prefix shorter than three characters with
	 * IllegalArgumentException, which this method does not catch.
	 */
	protected File getCacheFile(String pix, String sux) {
		File cacheFile = null;
		try {
			cacheFile = File
					.createTempFile(pix, sux, ClientUtil.getCacheDir(m_context));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return cacheFile;
	}

}
