/*
 * Keeps process-wide state in static fields: the background display mode and per-key refresh
 * times, each mirrored in DefaultShared so it survives a restart. Reads prefer the in-memory copy
 * and fall back to DefaultShared, caching what they load, while writes go to both. clear drops
 * only the memory copies; clearRefreshTimeShareKey zeroes the stored times for the navigation
 * columns and a few fixed list keys.
 */
package com.cn21.android.news.helper;

import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {

	private static final String TAG = DataCache.class.getSimpleName();
	
	/**
	 * The two modes are distinct bits, 1 and 2, which leaves 0 free to mean the mode has not been
	 * loaded yet.
	 */
	public static final int DAY_MODE = 1;
	public static final int NIGHT_MODE = 1 << 1;

	// 缓存信息Map, 目前缓存刷新时间
	private static Map<String,Long> mRefreshTimeMap = new HashMap<String,Long>();
	private static int bgMode = 0;
	
	public static void putBgMode(int bgMode){
		DataCache.bgMode = bgMode;
		DefaultShared.putInt("key_bg_mode",bgMode);
	}
	
	public static int getBgMode(){
		// Loads lazily: while bgMode is 0, each call asks DefaultShared, which supplies DAY_MODE
		// when nothing is stored.
		if(bgMode == 0)
			bgMode = DefaultShared.getInt("key_bg_mode",DAY_MODE);
		return bgMode;
	}

	/**
	 * 用户保存数据刷新时间
	 */
	public static void putRefreshTime(String key,Long time){
		Log.p(TAG, "putRefreshTime > key : " + key + ( " , value : " + time ));
		if( mRefreshTimeMap.containsKey(key)){
			mRefreshTimeMap.remove(key);
		}
		mRefreshTimeMap.put(key, time);
		// Stored with the share_key_ prefix; for example, key Complaint_List becomes
		// share_key_Complaint_List, the entry clearRefreshTimeShareKey later zeroes.
		DefaultShared.putLong("share_key_" + key, time);
	}

	/**
	 * 获取数据刷新时间
	 */
	public static long getRefreshTime(String key) {
		long lastRefreshTime = 0;

		// 判断内存中该信息的Map是否存在
		if (mRefreshTimeMap.containsKey(key)) {
			lastRefreshTime = mRefreshTimeMap.get(key).longValue();
			Log.p(TAG, "getRefreshTime > key : " + key + ( " , lastRefreshTime : " + lastRefreshTime ));
		} else {
			if (DefaultShared.isContainKey("share_key_" + key)) {
				lastRefreshTime = DefaultShared.getLong("share_key_" + key, 0);
				mRefreshTimeMap.put(key, lastRefreshTime);
				Log.p(TAG, "getRefreshTime > key : " + key + ( " , lastRefreshTime : " + lastRefreshTime ));
			}else{
				Log.p(TAG, "getRefreshTime > key : " + key + ( " , lastRefreshTime : " + 0 ));
			}
		}

		return lastRefreshTime;

	}
	
	/**
	 * Stored values remain, so the next getBgMode or getRefreshTime reloads them from
	 * DefaultShared.
	 */
	public static void clear(){
		mRefreshTimeMap.clear();
		bgMode = 0;
	}
	
	public static void clearRefreshTimeShareKey(){
		// Emptied first; otherwise getRefreshTime would keep returning cached times instead of the
		// zeros written below.
		mRefreshTimeMap.clear();
		
		List<NavColumnEntity> mNavColumnList = null;
		// 重置栏目刷新时间
		mNavColumnList = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
		for (NavColumnEntity entity : mNavColumnList) {
			Log.d(TAG, "clear news --- >  columnId : " + entity.columnId);
			DefaultShared.putLong("share_key_" + entity.columnId, 0);
        }
		DefaultShared.putLong("share_key_Complaint_List", 0);
		DefaultShared.putLong("share_key_Exposure_List", 0);//首页爆料列表刷新时间
		mNavColumnList = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1506);
		NavColumnEntity entity = null;
		for(int i=0;i<mNavColumnList.size();i++){
			entity = mNavColumnList.get(i);
			DefaultShared.putLong("share_key_" + entity.columnId , 0);
		}
		//同城列表刷新时间
		DefaultShared.putLong("share_key_location_refresh_time", 0);
	}
}
