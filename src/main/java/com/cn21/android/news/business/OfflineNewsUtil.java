/*
 * Builds the offline channel request settings from a JSON configuration file in the app's HTML5
 * directory. Each channelList entry becomes one object with an integer type, an optional mode and
 * a list of parameter maps. Picture-scale keys are turned into picture-size strings through
 * ClientUtil.getPicSize, and some other keys are renamed to URL parameter names. A missing file
 * yields an empty list.
 */
package com.cn21.android.news.business;

import android.content.Context;
import android.util.Log;

import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.dao.entity.OfflineNewsChannelObj;
import com.cn21.android.news.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineNewsUtil {
	public static List<OfflineNewsChannelObj> getChannelListParams(Context context) {
		List<OfflineNewsChannelObj> objList = new ArrayList<OfflineNewsChannelObj>();
		File html5Dir = ClientUtil.getHTML5Dir(context);
		// The resource path is appended directly to the directory path, with no separator
		// inserted.
		String channelListPath = html5Dir.getAbsolutePath()+context.getString(R.string.config_javascript_channelList);
		File file = new File(channelListPath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = (JsonObject) jsonParser.parse(StringUtil.InputStream2String(fis));
			JsonArray chanelListArray = jsonObj.get(context.getString(R.string.json_name_channelList)).getAsJsonArray();
			for(int i = 0; i < chanelListArray.size(); i++) {
				OfflineNewsChannelObj offobj = new OfflineNewsChannelObj();
				JsonObject requestParams = chanelListArray.get(i).getAsJsonObject();
				offobj.type = requestParams.get("type").getAsInt();
				// Entries without a mode get null instead of failing.
				offobj.mode = requestParams.get("mode") == null ? null : requestParams.get("mode").getAsString();
				JsonArray params = requestParams.get(context.getString(R.string.json_name_offline_channelList_requestParam)).getAsJsonArray();
				List<NewsAppClient.Params> psList = new ArrayList<NewsAppClient.Params>();
				for (int n = 0; n< params.size();n++){
					JsonObject Object = params.get(n).getAsJsonObject();
					NewsAppClient.Params ps = new NewsAppClient.Params();
					 // Each request-param object becomes one Params map, built from its members in
					 // the order the JSON object yields them.
					 Set<Map.Entry<String, JsonElement>> entrys = Object.entrySet();
					 for(Map.Entry<String, JsonElement> entry : entrys){
						 Log.d("OfflineNewsUtil","entry name:"+entry.getKey()+"/value:"+entry.getValue().getAsString());
						// Scale keys hold numbers that getPicSize converts to a size string,
						// stored under the matching URL parameter name.
						if(entry.getKey().equals(context.getString(R.string.json_name_picScale))){
							double picScale = Object.get(context.getString(R.string.json_name_picScale)).getAsDouble();
							String picSize = ClientUtil.getPicSize(context, picScale);
							ps.put(context.getString(R.string.url_param_name_picSize), picSize);
						}else if(entry.getKey().equals(context.getString(R.string.json_name_channelId))){
							ps.put(context.getString(R.string.url_param_name_eqChanelId), entry.getValue().getAsString());
						}else if(entry.getKey().equals(context.getString(R.string.json_name_pageSize))){
							ps.put(context.getString(R.string.url_param_name_pageSize), entry.getValue().getAsString());
						}else if(entry.getKey().equals(context.getString(R.string.url_param_name_bigPicSize))) {
							double picScale = Object.get(context.getString(R.string.url_param_name_bigPicSize)).getAsDouble();
							String picSize = ClientUtil.getPicSize(context, picScale);
							ps.put(context.getString(R.string.url_param_name_bigPicSize), picSize);
						}else if(entry.getKey().equals(context.getString(R.string.url_param_name_listPicSize))) {
							double picScale = Object.get(context.getString(R.string.url_param_name_listPicSize)).getAsDouble();
							String picSize = ClientUtil.getPicSize(context, picScale);
							ps.put(context.getString(R.string.url_param_name_listPicSize), picSize);
						} else{
							ps.put(entry.getKey(), entry.getValue().getAsString());
						}
					 }
					 psList.add(ps);
				}
				offobj.psList = psList;
				objList.add(offobj);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return objList;
	}

}
