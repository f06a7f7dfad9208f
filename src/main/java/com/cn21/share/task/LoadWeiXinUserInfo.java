/*
 * Loads a user's profile JSON in the background and reports it to an IResponseListener. The task
 * sends a GET to the given url and expects a token reply with access_token, openid, refresh_token
 * and scope. It saves the new refresh token under "refreshtoken" in the "WEIXIN" preferences, then
 * calls getUserInfo, which queries the user-info endpoint and adds access_token and openid to the
 * profile JSON. doInBackground runs this flow inline when a refresh token is stored and through
 * getAccessToken when none is. onPostExecute reports code 10 for a non-empty result and 11
 * otherwise.
 */
package com.cn21.share.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.cn21.share.factory.Constants;
import com.cn21.share.factory.IResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoadWeiXinUserInfo extends AsyncTask<Object, Object, Object>{
	private Context mContext;
	private String url;
	private IResponseListener mResponseListener;
	
	public LoadWeiXinUserInfo(Context context,String url,IResponseListener listener) {
		mContext = context;
		this.url = url;
		mResponseListener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		SharedPreferences sp = mContext.getSharedPreferences("WEIXIN", mContext.MODE_PRIVATE);
		String refresh_token = sp.getString("refreshtoken", "");
		String result = null;
		// Both branches send the same GET to url and parse the reply the same way. This one
		// returns "" on an "errcode" reply, while the inline branch returns null, and
		// onPostExecute treats both alike.
		if("".equals(refresh_token)){
			result = getAccessToken();
		}else{
			HttpClient client =         null;  
			try {
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = null;  
				String tempStr = null;  
				client = new DefaultHttpClient();
				response = client.execute( httpGet );  
				if( 200 == response.getStatusLine().getStatusCode() ){  
				    tempStr = EntityUtils.toString(response.getEntity());
				    JSONObject jso = new JSONObject(tempStr);
				    // This null, a reply other than 200, and any caught exception all leave result
				    // null, which is reported as code 11.
				    if(jso.has("errcode")){
				    	return null;
				    }
				    String accesstoken = jso.getString("access_token");
				    String openid = jso.getString("openid");
				    String refresh_token1 = jso.getString("refresh_token");
				    String scope = jso.getString("scope");
				    SharedPreferences sp2 = mContext.getSharedPreferences("WEIXIN", mContext.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp2.edit();
					// Storing the new refresh token makes the next run find a non-empty value and
					// take this inline branch.
					editor.putString("refreshtoken", refresh_token1);
					editor.commit();
				    LinkedHashMap<String,String> paramMap = new LinkedHashMap<String,String>();
				    paramMap.put("access_token", accesstoken);
				    paramMap.put("openid", openid);
					// Runs inside the try, so a failure in the profile request leaves result null
					// here.
					result = getUserInfo(paramMap);
				}
			} catch (Exception e) {
				System.out.print(e.getMessage());
			} finally {
				if(client!=null)
					client.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// doInBackground returns only a String or null, so this cast holds.
		String userinfo = (String)result;
		if (!TextUtils.isEmpty(userinfo)) {
			mResponseListener.onResult(10, userinfo);
		} else {
			mResponseListener.onResult(11, userinfo);
		} 
	}
	
	/**
	 * Blocks on the network, so it must run off the UI thread. It returns "" on an error reply, a
	 * reply other than 200, or an exception, and otherwise returns the merged profile from
	 * getUserInfo.
	 */
	public String getAccessToken(){
		SharedPreferences sp = mContext.getSharedPreferences("WEIXIN", mContext.MODE_PRIVATE);
		String userinfo = "";
		HttpClient client =         null;  
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = null;  
			String tempStr = null;  
			client = new DefaultHttpClient();
			response = client.execute( httpGet );  
			if( 200 == response.getStatusLine().getStatusCode() ){  
			    tempStr = EntityUtils.toString(response.getEntity());
			    JSONObject jso = new JSONObject(tempStr);
			    if(jso.has("errcode")){
			    	return "";
			    }
			    String accesstoken = jso.getString("access_token");
			    String openid = jso.getString("openid");
			    String refresh_token = jso.getString("refresh_token");
			    String scope = jso.getString("scope");
			    SharedPreferences sp2 = mContext.getSharedPreferences("WEIXIN", mContext.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp2.edit();
				editor.putString("refreshtoken", refresh_token);
				editor.commit();
			    LinkedHashMap<String,String> paramMap = new LinkedHashMap<String,String>();
			    paramMap.put("access_token", accesstoken);
			    paramMap.put("openid", openid);
				userinfo = getUserInfo(paramMap);
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		} finally {
			if(client!=null)
				client.getConnectionManager().shutdown();
		}
		return userinfo;
	}
	
	/**
	 * Joins URL-encoded key=value pairs with "&" and drops the last "&". For example, access_token
	 * "a b" and openid "x" give "access_token=a+b&openid=x". The endpoint reply is returned as
	 * JSON text, or "" on any failure.
	 */
	public String getUserInfo(LinkedHashMap<String,String> paramMap){
		String userinfo = "";
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, String> entry : paramMap.entrySet()){
			try {
				// Each map value must be non-null, since a null value would throw from toString
				// outside the caught exception type.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
				.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
		// drop the trailing "&"
		String paramsUrl = sb.substring(0, sb.length()-1);
		StringBuilder urlBuilder = new StringBuilder(Constants.WEIXIN_USERINFO_URL).append(paramsUrl);
		HttpGet httpGet = new HttpGet(urlBuilder.toString());
		HttpClient client =         null;  
		HttpResponse response = null;  
		String tempStr = null;  
		client = new DefaultHttpClient();
		try {
			response = client.execute( httpGet );
			if( 200 == response.getStatusLine().getStatusCode() ){  
			    tempStr = EntityUtils.toString(response.getEntity());
			    JSONObject obj = new JSONObject(tempStr);
			    if(obj.has("errcode")){
			    	// An "errcode" reply shows a short failure toast and yields an empty result.
			    	Toast.makeText(mContext, "登录失败，无效的openid", Toast.LENGTH_SHORT).show();
			    	return "";
			    }
			    // Copies the token and open id into the profile so the listener gets all three in
			    // one string.
			    obj.put("access_token", paramMap.get("access_token"));
			    obj.put("openid", paramMap.get("openid"));
			    userinfo = obj.toString();
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		} finally {
			// client is assigned before the try, so no null check is needed here.
			client.getConnectionManager().shutdown();
		}
		return userinfo;
	}
}
