/*
 * Holds one request's outcome: a success flag, an error code, a message and the raw body, which
 * getJsonObject parses on demand.
 */
package com.cn21.android.news.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HttpResult {
	
	public boolean statu = false;
	public int errorCode = 0;
	public String errMsg = "";
	public String result="";

	
	public HttpResult() {
	
	}
	
	public JsonObject getJsonObject() {
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser();
		try {
			// Any parse or cast failure, such as a JSON array body, is logged and yields null.
			jsonObject = (JsonObject) jsonParser.parse(result);
		} catch (Exception e) {
			Log.i("HttpResultr", "JsonParser Erro!" + e.getMessage());
		}
		return jsonObject;
	}
	
	@Override
	public String toString() {
		return "statu:"+this.statu+"/errorCode:"+this.errorCode+"/errMsg:"+this.errMsg+"/result："+this.result ;
	};
}
