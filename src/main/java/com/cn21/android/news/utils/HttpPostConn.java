/*
 * Sends a form-encoded POST of collected name/value pairs to a URL and turns the reply into an
 * HttpResult. Callers add pairs with addParam and set the URL, then call doPost, which builds a
 * fresh HttpResult on each call. A status from 200 to 206 has its body parsed as JSON, and success
 * is marked only when the body's msg field equals ok in any case. Network failures, other statuses
 * and a missing URL each map to an ErrCodeMessage code with a message.
 */
package com.cn21.android.news.utils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostConn {
	
	public List<BasicNameValuePair> params=null;
	public String url=null;
	
	private HttpResult httpResult=null;
	
	public HttpPostConn(){
		params=new ArrayList<BasicNameValuePair>();
	}
	
	public HttpPostConn(String url){
		this.url=url;
		params=new ArrayList<BasicNameValuePair>();
	}
	
	/**
	 * Keeps the given list itself, so addParam appends to the caller's list, and a null list makes
	 * addParam throw.
	 */
	public HttpPostConn(String url,List<BasicNameValuePair> params){
		this.url=url;
		this.params=params;
	}
	
	public void addParam(String paramName,String value){
		BasicNameValuePair pair=new BasicNameValuePair(paramName, value);
		params.add(pair);
	}
	
	public void setUrl(String url){
		this.url=url;
	}
	
	public HttpResult doPost(){
		httpResult=new HttpResult();
		if (url!=null) {
			DefaultHttpClient client =null;
			try {  
	            client =new DefaultHttpClient();  
	            HttpPost httpPost = new HttpPost(url);  
	            // Encodes the field list as UTF-8; the entity is built before the local HttpParams
	            // below is declared, and from there on that local shadows the params field.
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
	            HttpParams params = new BasicHttpParams();
	            // Socket and connection timeouts are both set to 5000 ms.
	            params.setParameter("http.socket.timeout", 5000);
	            params.setParameter("http.connection.timeout", 5000);
	            client.setParams(params);
	            httpPost.setEntity(entity);  
	            Log.i("HttpPostConn" , "httpPost=>"+httpPost.getParams());
	            HttpResponse response = client.execute(httpPost);
	            int httpStatusCode=response.getStatusLine().getStatusCode();
	            // Accepts 200 through 206 inclusive, so 204 goes on to read the body, while 301 or
	            // 404 gives NETWORK_CONNECT_ERROR_CODE.
	            if (httpStatusCode>=200&&httpStatusCode<=206) {
	            	String reponseString=EntityUtils.toString(response.getEntity());
	            	httpResult.result=reponseString;
	            	JsonObject reponseJsonObject=httpResult.getJsonObject();
			  		if (reponseJsonObject!=null) {
			  			// Success needs a msg whose text is ok in any case, such as "OK".
			  			// Otherwise errCode and msg are copied; if either field is absent, the
			  			// resulting exception lands in the catch below as NETWORK_ERROR_CODE.
			  			if (reponseJsonObject.get("msg")!=null&&reponseJsonObject.get("msg").getAsString().toLowerCase().equals("ok")) {
				  			httpResult.statu=true;
				  		}else {
				  			httpResult.errorCode=reponseJsonObject.get("errCode").getAsInt();
				  			httpResult.errMsg=reponseJsonObject.get("msg").getAsString();
				  		}
					}else {
						// Reached when getJsonObject returned null, meaning the body was not a
						// JSON object.
						httpResult.statu=false;
						httpResult.errorCode=ErrCodeMessage.NETWORK_RESPONE_ERROR_CODE;
						httpResult.errMsg="网络返回错误http status code:"+httpStatusCode;
					}
				}else{
					httpResult.statu=false;
					httpResult.errorCode=ErrCodeMessage.NETWORK_CONNECT_ERROR_CODE;
					httpResult.errMsg="网络连接异常http status code:"+httpStatusCode;
				}
	        } catch (Exception e) {  
	        	e.printStackTrace();
	        	httpResult.statu=false;
				httpResult.errorCode=ErrCodeMessage.NETWORK_ERROR_CODE;
				httpResult.errMsg="网络错误";
	        	// Returns early, but the finally block still runs and shuts down this call's
	        	// connection manager.
	        	return httpResult;
	        } finally {
	        	if (client!=null) {
	        		client.getConnectionManager().shutdown();
	        	}
	        }
		}else {
			httpResult.statu=false;
			httpResult.errorCode=ErrCodeMessage.NETWORK_LACK_PARAM_ERROR_CODE;
			httpResult.errMsg="缺少URL参数";
		}
		return httpResult ;
	}
}
