/*
 * Runs one GET or POST request, buffers the whole response body in a temporary cache file and
 * hands a stream over that file to the subclass. The constructor picks the request object from the
 * method string. run() sets the URI from selfGetUrl(), lets the subclass add headers and a POST
 * body, retries the request into the cache file, and then calls selfDealWithResponse with a stream
 * or null plus a Client_Error. After that callback returns, the streams are closed, the cache file
 * is deleted and the task leaves ClientTaskManager, so subclasses must finish reading inside the
 * callback. getResponseObject turns that stream into a JSON string for them.
 */
package com.cn21.httpapi;

import android.util.Log;

import com.cn21.utils.FileSystemUtil;
import com.cn21.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * http get 或 post请求的基类
 */
public abstract class ClientTaskDoGet extends ClientTaskHttp {

	protected final static String METHOD_GET = "GET";
	protected final static String METHOD_POST = "POST";
	protected HttpRequestBase httpRequest;

	public ClientTaskDoGet(String method) {
		super();
		HTTP_METHOD = method;

		// Only a case-insensitive "GET" yields HttpGet; any other string, "PUT" for example,
		// produces an HttpPost.
		if (HTTP_METHOD.equalsIgnoreCase(METHOD_GET)) {
			httpRequest = new HttpGet();
		} else {
			httpRequest = new HttpPost();
		}
	}

	public static class ResponseObject {
		/**
		 * 接口返回的json的字串
		 */
		public String jsonObj = null;
		/**
		 * 与服务器无关的错误
		 */
		public PushAppClient.Client_Error error = PushAppClient.Client_Error.CLIENT_ERROR_SUCCESS;
	}

	/**
	 * 该次请求所用的网络连接。<br>
	 * 网络连接在网络请求前创建，网络请求结束后关闭,所以该参数只在网络请求期间有效<br>
	 */
	private HttpConn m_httpConn = null;
	/**
	 * 连接尝试次数
	 */
	private int m_maxTryTimes = 3;

	protected static String HTTP_METHOD = "GET";// method

	/**
	 * 网络请求中的代码，请不要随意修改。
	 * 
	 */
	public void run() {
		PushAppClient.Client_Error error = PushAppClient.Client_Error.CLIENT_ERROR_SUCCESS;
		ClientTaskManager.getInstance().beginRunningTask(this);

		String strUrl = getUrl();
		Log.d("ClientTaskDoGet", "url=>" + strUrl);

		File cacheFile = getCacheFile();

		FileOutputStream fos = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		synchronized (this) {
			m_httpConn = new HttpConn(createHttpParams());
		}

		try {
			boolean bRet = false;
			httpRequest.setURI(URI.create(strUrl));
			httpSetHeader();
			httpPostSetEntity();

			fos = FileSystemUtil.openFileOutput(cacheFile);

			// There are three attempts, and each truncates the file first so a failed partial body
			// does not sit in front of the next one. If all three fail, tryTimes ends at -1, which
			// the check below catches.
			int tryTimes = m_maxTryTimes;
			while (tryTimes-- > 0) {
				fos.getChannel().truncate(0);
				bRet = m_httpConn.execute(httpRequest, fos);
				if (bRet)
					break;
			}

			// The file is opened for reading on both outcomes, but the buffered stream that is
			// passed on is created only on success. On failure selfDealWithResponse receives null
			// with CLIENT_ERROR_NETWORK.
			fis = new FileInputStream(cacheFile);
			if (!bRet) {
				error = PushAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			} else {
				bis = new BufferedInputStream(fis);
			}
			if (tryTimes < 0) {
				error = PushAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			error = PushAppClient.Client_Error.CLIENT_ERROR_FILEIO;
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			error = PushAppClient.Client_Error.CLIENT_ERROR_PARAMSENCODE_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			error = PushAppClient.Client_Error.CLIENT_ERROR_FILEIO;
		}

		dealWithResponse(bis, error, m_listener);

		try {
			if (null != fos)
				fos.close();
			if (null != fis)
				fis.close();
			if (null != bis)
				bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 删除缓存文件
		if (cacheFile != null) {
			cacheFile.delete();
		}

		// 运行结束
		ClientTaskManager.getInstance().finishRunningTask(this);
		synchronized (this) {
			m_httpConn = null;
		}
	}

	protected abstract void httpSetHeader();
	
	protected abstract void httpPostSetEntity() throws UnsupportedEncodingException;

	@Override
	public void shutdown() {
		synchronized (this) {
			if (m_httpConn != null) {
				m_httpConn.cancel();
			}
		}
	}

	abstract protected void selfDealWithResponse(InputStream inputStream,
			PushAppClient.Client_Error error, Object callback);

	public void dealWithResponse(InputStream inputStream, PushAppClient.Client_Error error,
			Object callback) {
		selfDealWithResponse(inputStream, error, callback);
	}

	protected ResponseObject getResponseObject(InputStream inputStream,
			PushAppClient.Client_Error error) {
		ResponseObject responseObj = new ResponseObject();

		// The stream is read only when no earlier error occurred, and any read failure becomes
		// CLIENT_ERROR_RESPONSEDATA with jsonObj left null. Otherwise the incoming error is copied
		// through unchanged and jsonObj stays null.
		if (error == PushAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
			try {
				responseObj.jsonObj = StringUtil.InputStream2String(inputStream);
			} catch (Exception e) {
				error = PushAppClient.Client_Error.CLIENT_ERROR_RESPONSEDATA;
			}
		}

		responseObj.error = error;

		return responseObj;
	}

	abstract protected List<NameValuePair> selfGetHttpBody();

	abstract protected String selfGetUrl();

	public String getUrl() {

		String strUrl = selfGetUrl();

		Log.i("ClientTaskDoGet",
				String.format("Query:%s %s", m_taskId.name(), strUrl));

		return strUrl;
	}

}
