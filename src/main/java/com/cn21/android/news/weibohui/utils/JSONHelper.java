/*
 * Reads a typed value from an org.json JSONObject and falls back to the caller's default instead
 * of throwing; the four overloads differ only in the getter they call.
 */
package com.cn21.android.news.weibohui.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	
	public static String getValue(JSONObject obj, String key, String defaultValue){
		try{
			// isNull covers both an absent key and JSON null, and the catch covers values the
			// getter cannot convert, such as "abc" asked for as an int.
			if(!obj.isNull(key))
				return obj.getString(key);
		}catch(JSONException ex){
		}
		return defaultValue;
	}

	public static int getValue(JSONObject obj, String key, int defaultValue){
		try{
			if(!obj.isNull(key))
				return obj.getInt(key);
		}catch(JSONException ex){
		}
		return defaultValue;
	}
	
	public static long getValue(JSONObject obj, String key, long defaultValue){
		try{
			if(!obj.isNull(key))
				return obj.getLong(key);
		}catch(JSONException ex){
		}
		return defaultValue;
	}
	
	public static boolean getValue(JSONObject obj, String key, boolean defaultValue){
		try{
			if(!obj.isNull(key))
				return obj.getBoolean(key);
		}catch(JSONException ex){
		}
		return defaultValue;
	}
	
}
