/*
 * Routes HTTP GET and POST calls to NewsHttpClient and NewsHttpUrlConnection, and reports mobile
 * and Wi-Fi availability from NetWorkHelper, with false on error. It also builds request
 * signatures: NetAccessor calls generSign after filling a parameter map and stores the result as
 * remoteSign.
 */
package com.cn21.android.news.net;

import android.content.Context;
import android.util.Log;

import com.cn21.android.news.utils.MD5;
import com.cn21.android.news.utils.base64.DataEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HttpUtils {
	private static final String TAG = HttpUtils.class.getSimpleName();
	public static String doPost(Context mContext, String urlStr, Map<String, String> parmMap){
		return NewsHttpClient.doPost(mContext, urlStr, parmMap);
	}
	
	/**
	 * Only the URL and parameters are passed on; any exception from NewsHttpUrlConnection
	 * propagates to the caller.
	 */
	public static String doGet(Context mContext, String urlStr, Map<String, String> parmMap) throws Exception{
		return NewsHttpUrlConnection.doGet(urlStr, parmMap);
	}
	
	/**
	 * Any exception from NetWorkHelper is logged and reported as false.
	 */
	public static boolean isMobileDataEnable(Context mContext) {
		String TAG = "httpUtils.isMobileDataEnable()";
		boolean isMobileDataEnable = false;
		try {
			return isMobileDataEnable = NetWorkHelper.isMobileDataEnable(mContext);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return isMobileDataEnable;
	}
	
	public static boolean isWifiDataEnable(Context mContext) {
		String TAG = "httpUtils.isWifiDataEnable()";
		boolean isWifidataEnable = false;
		try {
			return isWifidataEnable = NetWorkHelper.isWifiDataEnable(mContext);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return isWifidataEnable;
	}
	
	/**
	 * The signature covers method, base path and every parameter in the map, so callers must add
	 * the signature itself only after this returns.
	 */
	public static String generSign(Map<String, String> reqParams, String reqMethod, String basePath) {
		// 拼接请求参数
		List<String> paramsList = new LinkedList<String>();
		for (Map.Entry<String, String> param : reqParams.entrySet()) {
			paramsList.add(param.getKey() + "=" + param.getValue());
		}

		StringBuilder paramsStrBuilder = new StringBuilder(reqMethod + basePath);
		// 按照参数名称的字典顺序对参数指排序
		Collections.sort(paramsList);

		for (String paramStr : paramsList) {
			paramsStrBuilder.append(paramStr);
		}

		// 追加签名密钥
		String tempStr = DataEncoder.decode("f9f9KhNhdkLudSGvKSPcIxBxKFA0KFevKzAwLSTvKB==");
		paramsStrBuilder.append(tempStr);
		String localSign = null;
		try {
			// The whole string is URL-encoded as UTF-8 before hashing, so {code=x, appId=2} hashes
			// the encoded form of "GET"+url+"appId=2code=x"+suffix. Returns null if encoding
			// fails.
			localSign = MD5.crypt(URLEncoder.encode(paramsStrBuilder.toString(), "utf8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	 
		return localSign;
	}

	
}
