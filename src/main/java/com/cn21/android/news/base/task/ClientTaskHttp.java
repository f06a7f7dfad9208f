/*
 * Supplies HTTP settings and temporary cache files to subclasses: 15-second connect and read
 * timeouts, and files created in the client cache directory.
 */
package com.cn21.android.news.base.task;

import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.utils.HttpConn;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <p>
 * <b>ClientTaskHttp</b> 实现ClientTask http相关功能
 * </p>
 */
public abstract class ClientTaskHttp extends ClientTaskBase {
    private HttpConn            m_httpConn      = null;
    private int                 m_maxTryTimes   = 2;

    protected final HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        return params;
    }
	
	protected File getCacheFile() {
		File file = null;
		try {
            // A random UUID prefix keeps concurrent tasks from sharing a file, and a null suffix
            // makes createTempFile use .tmp. Returns null if creation fails.
            file = File.createTempFile(UUID.randomUUID().toString(), null,
                    ClientUtil.getCacheDir(m_context));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	protected File getCacheFile(String prefix, String suffix) {
		File file = null;
		try {
			// createTempFile rejects a prefix shorter than three characters with an exception that
			// is not caught here.
			file = File.createTempFile(prefix, suffix, ClientUtil.getCacheDir(m_context));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

}
