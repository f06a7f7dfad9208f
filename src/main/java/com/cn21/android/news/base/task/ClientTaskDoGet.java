/*
 * Runs one HTTP GET or POST, chosen by the constructor argument, and hands the body to a subclass.
 * run() registers the task with ClientTaskManager, builds the URL from selfGetUrl() with spaces
 * removed, and lets the subclass set a POST body. It then downloads the response into a temp cache
 * file, retrying on failure. The file is read back as a stream, passed with an error code to
 * selfDealWithResponse, and deleted. getResponseObject is the helper that turns that stream into
 * JSON and an error code; shutdown() cancels the connection from another thread.
 */
package com.cn21.android.news.base.task;

import com.cn21.android.news.R;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.HttpConn;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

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
 * <p>
 * <b>ClientTaskDoGet</b> 实现ClientTask Get/Post功能
 * </p>
 */
public abstract class ClientTaskDoGet extends ClientTaskHttp {
    /**
     * Holds the parsed JSON and an error. The error defaults to success, and jsonObj stays null
     * when parsing is skipped or fails.
     */
    public static class ResponseObject {
        public JsonObject jsonObj = null;
        public NewsAppClient.Client_Error error = NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS;
	}
    
    protected static final String METHOD_GET = "GET";
    protected static final String METHOD_POST = "POST";
    
    private HttpConn  m_httpConn  = null;
    private int       m_maxTryTimes = 3;

    protected HttpRequestBase httpRequest;

    public ClientTaskDoGet(String method){
        // Any method string other than GET, with case ignored, gives a POST request; a null method
        // throws.
        if(method.equalsIgnoreCase(METHOD_GET)){
            httpRequest = new HttpGet();
        }else{
            httpRequest = new HttpPost();
        }
    }
	
	@Override
	public void run() {
		NewsAppClient.Client_Error curError = NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS;
		ClientTaskManager.getInstance().beginRunningTask(this);

		String strUrl = getUrl().replaceAll(" ", "");
        Log.d("api","old request : "+strUrl);


		File cacheFile = getCacheFile();
		FileOutputStream outputStream = null;
		FileInputStream fileInputStream = null;
		BufferedInputStream bis = null;
		// The connection is created under the task lock, so a concurrent shutdown() sees either
		// null or the new connection.
		synchronized (this) {
			// create connection
			m_httpConn = new HttpConn(createHttpParams());
		}
		try {
			
			httpRequest.setURI(URI.create(strUrl));
            httpPostSetEntity();
			outputStream = FileSystemUtil.openFileOutput(cacheFile);
			boolean bRet = m_httpConn.execute(httpRequest, outputStream);

			// Worked count: starting at 3, the first attempt leaves 2. Each failed attempt retries
			// with a fresh temp file, leaving 1 and then 0, so at most three requests are made.
			m_maxTryTimes--;
			while (m_maxTryTimes > 0 && !bRet) {
				// A failed attempt may have written partial data, so the file is deleted and a new
				// one is opened before retrying.
				if (cacheFile != null) {
					cacheFile.delete();
				}
				if (outputStream != null) {
					try {
						outputStream.close();
						outputStream = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cacheFile = getCacheFile();
				outputStream = FileSystemUtil.openFileOutput(cacheFile);
				bRet = m_httpConn.execute(httpRequest, outputStream);
				Log.p("retry", "TryTimes : " + (3 - m_maxTryTimes)
						+ " , url : " + httpRequest.getURI().toString());
				m_maxTryTimes--;
			}
			// The file is opened even after failure so the cleanup below closes it. It is wrapped
			// for the subclass only on success; otherwise selfDealWithResponse gets null along
			// with an error code.
			fileInputStream = new FileInputStream(cacheFile);
			if (!bRet) {
				curError = NewsAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			} else {
				bis = new BufferedInputStream(fileInputStream);
			}
			if (m_maxTryTimes < 0) {
				curError = NewsAppClient.Client_Error.CLIENT_ERROR_NETWORK;
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			curError = NewsAppClient.Client_Error.CLIENT_ERROR_FILEIO;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			curError = NewsAppClient.Client_Error.CLIENT_ERROR_PARAMSENCODE_ERROR;
		}
		catch (Exception e) {
			e.printStackTrace();
			curError = NewsAppClient.Client_Error.CLIENT_ERROR_OTHERS;
		}
		
		// Reached after every caught exception, so when the request or file handling failed the
		// subclass gets a null stream with the mapped error.
		dealWithResponse(bis, curError, m_listener);
		try {
			if(outputStream!=null){
				outputStream.close();
			}
			if(fileInputStream!=null){
				fileInputStream.close();
			}
			if(bis!=null){
				bis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cacheFile != null) {
			cacheFile.delete();
		}
		// finishRunningTask also calls shutdown(), which cancels the still-set connection before
		// it is cleared below.
		ClientTaskManager.getInstance().finishRunningTask(this);
		synchronized (ClientTaskDoGet.this) {
			m_httpConn = null;
		}
	}
	
	@Override
	public void shutdown() { 
		synchronized (this) {
			if(m_httpConn!=null) {
				m_httpConn.cancel();
			}
		}
	}

    public void dealWithResponse(InputStream inputStream, NewsAppClient.Client_Error error, Object listener) {
        selfDealWithResponse(inputStream , error, listener);
    }

    protected ResponseObject getResponseObject(InputStream inputStream, NewsAppClient.Client_Error error) {
        ResponseObject responseObj = new ResponseObject();

        // 将字符串解析成jsonobject对象
        JsonObject jsonObj = null;
        JsonParser jsonParser = new JsonParser();
        Gson gson = new Gson();
        if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS )
        {
        	//读取数据流内容
			try {
				// A response without the error-code field counts as code 0 before
				// Client_Error.valueOfCode maps it.
				int errCode = 0;
				String inputString = StringUtil.InputStream2String(inputStream);
				Log.d("ClientTaskDoGet","response string =>"+inputString);
				jsonObj = (JsonObject) jsonParser.parse(inputString);
				JsonElement errCodeJsonElement = jsonObj.get(m_context.getString(R.string.json_name_errCode));
				if(errCodeJsonElement != null){
                    errCode = jsonObj.get(m_context.getString(R.string.json_name_errCode)).getAsInt();
				}
				error = NewsAppClient.Client_Error.valueOfCode(errCode);
			} catch (JsonParseException e){
				// A body that is not a JSON object, an unreadable stream or a non-integer code all
				// end as CLIENT_ERROR_RESPONSEDATA.
				error = NewsAppClient.Client_Error.CLIENT_ERROR_RESPONSEDATA;
			} catch (Exception e){
				error = NewsAppClient.Client_Error.CLIENT_ERROR_RESPONSEDATA;
			}
        }
        responseObj.jsonObj = jsonObj;
        responseObj.error = error;
        
        if(jsonObj != null)
        {
        	Log.i(m_context.getString(R.string.log_tag), String.format("Response:%s %s", m_taskId.name(), jsonObj.toString()));
        }
        return responseObj;
    }

	public String getUrl() {
		String strUrl = selfGetUrl();
		Log.i(m_context.getString(R.string.log_tag), String.format("Query:%s %s", m_taskId.name(), strUrl));
		return strUrl;
	}

	protected abstract String selfGetUrl();
	protected abstract void selfDealWithResponse(InputStream inputStream, NewsAppClient.Client_Error error, Object listener);
	protected abstract List<NameValuePair> selfGetHttpBody();
    protected abstract void httpPostSetEntity() throws UnsupportedEncodingException;
}
