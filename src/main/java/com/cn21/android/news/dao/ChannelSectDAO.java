/*
 * Keeps one row per setType in WebViewDB's channelSect table, holding content plus a createTime
 * used for age-based deletion. Each static method gets the database from WebViewDB, runs one
 * statement and then calls closeDB on the normal path. A missing or closed database gives false.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.news.dao.entity.ChannelSectEntity;

/**
 * 频道栏目的数据持久类。
 * <p>
 * DAO = Data Access Object
 */
public class ChannelSectDAO {
	/**
	 * 向本地存储中插入一个频道信息的条目，已存在则更新
	 * 
	 * @param sect 频道信息
	 */
	public static boolean add(ChannelSectEntity sect) {
		boolean ret = false;
		WebViewDB DB = WebViewDB.getInstance();
		Long result = 0L;
		SQLiteDatabase db = DB.getDB();
		if (db != null && db.isOpen()) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("setType", sect.setType);
				cv.put("content", sect.content);
				cv.put("createTime", sect.createTime);

				// Upsert by setType: the count query chooses update when a row exists and insert
				// otherwise.
				String[] args = new String[] { sect.setType };
				String sql_where = "SELECT * FROM " + DB.Table_Name_channelSect + " WHERE setType = ? ";
				Cursor cs = db.rawQuery(sql_where, args);
				if (cs.getCount() > 0) {
					// update returns an int row count; going through a string widens it to long
					// for the shared check below.
					result = Long.parseLong(db.update(DB.Table_Name_channelSect, cv, "setType = ?", args) + "");
				} else {
					result = db.insert(DB.Table_Name_channelSect, null, cv);
				}
				cs.close();
			} catch (Exception e) {
				result = -1L;
			}
			DB.closeDB();
			// A caught exception sets result to -1, so it gives false, as does a failed insert
			// (-1).
			if (result >= 0)
				ret = true;
		}
		return ret;
	}

	/**
	 * 更新条目
	 * 
	 * @param sect 频道信息
	 */
	public static boolean update(ChannelSectEntity sect) {
		boolean ret = false;
		WebViewDB DB = WebViewDB.getInstance();
		SQLiteDatabase db = DB.getDB();
		// Starts at -1 so an exception gives false. Zero matching rows still gives true.
		int resultInt = -1;
		if (db != null && db.isOpen()) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("setType", sect.setType);
				cv.put("content", sect.content);
				cv.put("createTime", sect.createTime);

				String setType = sect.setType;
				String where = " setType = ?";
				String[] whereValue = new String[] { setType };
				resultInt = db.update(DB.Table_Name_channelSect, cv, where, whereValue);
			} catch (Exception e) {
			}
			DB.closeDB();
			if (resultInt >= 0)
				ret = true;
		}
		return ret;
	}

	/**
	 * 删除指定时间之前的条目
	 * 
	 * @param createTimePoint 时间点
	 */
	public static boolean deleteByLtTimestamp(long createTimePoint) {
		boolean ret = false;
		int result = 0;

		try {
			WebViewDB DB = WebViewDB.getInstance();
			SQLiteDatabase db = DB.getDB();
			if (db == null || !db.isOpen()) {
				return ret;
			}
			String whereSql = "createTime<?";
			// The time point is bound as its decimal string, for example 1500 becomes "1500". Rows
			// with createTime below it are removed.
			String[] args = new String[] { createTimePoint + "" };
			result = db.delete(DB.Table_Name_channelSect, whereSql, args);
			DB.closeDB();
		} catch (Exception e) {
			result = -1;
		}
		// An exception sets result to -1, so false comes from it or from a missing or closed database.
		if (result >= 0)
			ret = true;
		return ret;
	}
}
