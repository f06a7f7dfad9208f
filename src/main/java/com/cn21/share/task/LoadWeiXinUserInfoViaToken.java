/*
 * Loads the user profile with an access token and open id already stored in the "WEIXIN"
 * preferences, without requesting a new token. doInBackground reads access_token, openid and
 * refresh_token from those preferences and copies the refresh token to the "refreshtoken" key. It
 * then calls getUserInfo, which queries the user-info endpoint and adds the token and open id to
 * the returned JSON. onPostExecute reports code 10 with the JSON when it is non-empty and 11
 * otherwise.
 */
package com.cn21.share.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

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

public class LoadWeiXinUserInfoViaToken extends AsyncTask<Object, Object, Object>{
	private Context mContext;
	private String url;
	private IResponseListener mResponseListener;
	
	public LoadWeiXinUserInfoViaToken(Context context,IResponseListener listener) {
		mContext = context;
		mResponseListener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		SharedPreferences sp = mContext.getSharedPreferences("WEIXIN", mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();   
		String result = null;
		// Missing keys default to "", so the request is still sent with empty values, and the
		// endpoint's reply decides the outcome.
		String accesstoken = sp.getString("access_token", "");
		String openid = sp.getString("openid", "");
	    String refresh_token = sp.getString("refresh_token", "");
	    String scope = sp.getString("scope", "");
	    // "refreshtoken" is the key LoadWeiXinUserInfo reads to pick its branch. If
	    // "refresh_token" is absent, "" is stored, which sends that task down its getAccessToken
	    // path.
	    editor.putString("refreshtoken", refresh_token);
		editor.commit();
	    LinkedHashMap<String,String> paramMap = new LinkedHashMap<String,String>();
	    paramMap.put("access_token", accesstoken);
	    paramMap.put("openid", openid);
		result = getUserInfo(paramMap);
		return result;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// getUserInfo returns "" rather than null on failure, so code 11 comes with an empty
		// string.
		String userinfo = (String)result;
		if (!TextUtils.isEmpty(userinfo)) {
			mResponseListener.onResult(10, userinfo);
		} else {
			mResponseListener.onResult(11, userinfo);
		}
		
	}
	
	/**
	 * Same as LoadWeiXinUserInfo.getUserInfo, except an "errcode" reply returns "" without a
	 * toast. A reply other than 200 or any exception also gives "".
	 */
	public String getUserInfo(LinkedHashMap<String,String> paramMap){
		String userinfo = "";
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, String> entry : paramMap.entrySet()){
			try {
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
			    	return "";
			    }
			    obj.put("access_token", paramMap.get("access_token"));
			    obj.put("openid", paramMap.get("openid"));
			    userinfo = obj.toString();
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return userinfo;
	}
}
