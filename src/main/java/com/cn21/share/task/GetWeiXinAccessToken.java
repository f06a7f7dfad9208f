/*
 * Exchanges a stored authorization code for an access token on a background thread and reports the
 * result to a listener. doInBackground reads "code" from the "WEIXIN" preferences and builds a
 * query from appid, secret, code and grant_type. It sends a GET to the token endpoint, and on a
 * 200 reply without "errcode" it keeps the access token and open id in fields. It also saves the
 * refresh token to "WEIXIN" and the token and open id to "TOKENSP". onPostExecute then passes the
 * two fields to the listener if one was set.
 */
package com.cn21.share.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cn21.share.factory.Constants;
import com.cn21.share.factory.ShareToWeixin;

import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetWeiXinAccessToken extends AsyncTask<Object,Object,Object>{
	private Context context;
	private String appId;
	private String appkey;
	private String accessToken;
	private String openId;
	private AccessTokenListener accessTokenListener;
	public GetWeiXinAccessToken(Context context,String appId,String appkey){
		this.appId = appId;
		this.appkey = appkey;
		this.context = context;
	}
	@Override
	protected Object doInBackground(Object... params) {
		SharedPreferences sp = context.getSharedPreferences("WEIXIN", context.MODE_PRIVATE);
		String code = sp.getString("code", "");
		// Without an app id, key and code no request is sent, so the listener later gets null for
		// both values.
		if(context==null||TextUtils.isEmpty(appId)||TextUtils.isEmpty(appkey)||TextUtils.isEmpty(code)){
			return null;
		}
		// LinkedHashMap keeps insertion order, so the parameters reach ShareToWeixin.getUrl as
		// appid, secret, code, grant_type.
		LinkedHashMap<String,String> paramMap = new LinkedHashMap<String,String>();
		paramMap.put("appid", appId);
		paramMap.put("secret", appkey);
		paramMap.put("code", code);
		paramMap.put("grant_type", "authorization_code");
		String paramStr = ShareToWeixin.getUrl(paramMap);
		StringBuilder urlBuilder = new StringBuilder(Constants.WEIXIN_TOKEN_URL).append(paramStr);
		HttpClient client =         null;  
		try {
			HttpGet httpGet = new HttpGet(urlBuilder.toString());   
			HttpResponse response = null;  
			String tempStr = null;  
			client = new DefaultHttpClient();
			response = client.execute( httpGet );  
			// A reply other than 200 falls through with both fields left null.
			if( 200 == response.getStatusLine().getStatusCode() ){  
			    tempStr = EntityUtils.toString(response.getEntity());
			    JSONObject jso = new JSONObject(tempStr);
			    // An "errcode" reply sets accessToken to "err", which lets the listener tell a
			    // rejected exchange from a skipped or failed request, where it stays null.
			    if(jso.has("errcode")){
			    	accessToken = "err";
			    	return null;
			    }
			    String access_token = jso.getString("access_token");
			    String openid = jso.getString("openid");
			    String refresh_token = jso.getString("refresh_token");
			    accessToken = access_token;
			    openId = openid;
			    SharedPreferences sp2 = context.getSharedPreferences("WEIXIN", context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp2.edit();
				editor.putString("refreshtoken", refresh_token);
				editor.commit();
				SharedPreferences sp3 = context.getSharedPreferences("TOKENSP", context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = sp3.edit();
				editor2.putString("weixin_accesstoken", accessToken);
				editor2.putString("weixin_openid", openId);
				editor2.commit();
			}
		} catch (Exception e) {
			// getString throws when a key is absent, so a reply missing any of the three fields
			// ends here. Fields set before the throw keep their values.
			System.out.print(e.getMessage());
		} finally {
			// Runs on every path, including the early return after an "errcode" reply.
			if(client!=null)
				client.getConnectionManager().shutdown();
		}
		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		// The result argument is always null, so the fields set in doInBackground carry the
		// outcome.
		if(accessTokenListener!=null)
			accessTokenListener.onComplete(accessToken,openId);
	}
	public void setAccessTokenListener(AccessTokenListener accessTokenListener) {
		this.accessTokenListener = accessTokenListener;
	}
	/**
	 * Receives the token and open id. Either may be null, and the token may be "err".
	 */
	public interface AccessTokenListener {
		void onComplete(String accessToken,String openid);
	}
}
