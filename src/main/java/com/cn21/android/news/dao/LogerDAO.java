/*
 * Stores log records (webapp id, webapp version code, action code, message) in a SQLite table and
 * serves them back one at a time or as a JSON batch. The table name is read from a string resource
 * when the single instance is built. Single records or id ranges are then deleted. Every method
 * except cleanLog is synchronized on that one instance, and all of them use the writable database
 * from AppApplication.getDBHelper(). The inclusive startId and endId that GetLogsAsJson reports
 * have the same shape as the bounds DeleteLogs takes.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.cloundappFramework.CloundappAgent;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.entity.LogItem;
import com.cn21.android.news.utils.SingletonBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LogerDAO extends SingletonBase {

	/**
	 * Table name used in every query; it stays empty until the constructor reads the resource, so
	 * CloundappAgent.getAgentContext() must be usable when getInstance is first called.
	 */
	private String logerTableNameString ="";
	
	protected LogerDAO() {
		super(true);
		logerTableNameString = CloundappAgent.getAgentContext().getString(R.string.SQLITE_TABLE_NAME_LOGER);
		
	}
	
	/**
	 * The holder's static field is set only when getInstance first touches this class, so the DAO
	 * is built lazily and once per class loader.
	 */
	private static class SingletonHolder {
		private static LogerDAO instance = new LogerDAO();
	}

	public static final LogerDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * ID is not put here, so its value is left to the table definition. Returns false if the
	 * database is closed, if any step throws, or if insert reports -1.
	 */
	public synchronized boolean InsertLog(LogItem log) {
		Long rowId = 0L;
		SQLiteDatabase m_logerDB = AppApplication.getDBHelper()
				.getWritableDatabase();
		try {
			if (!m_logerDB.isOpen())
				return false;
			ContentValues cv = new ContentValues();
			cv.put("WEBAPP_ID", log.webappId);
			cv.put("WEBAPP_VERSION_CODE", log.webappVersionCode);
			cv.put("ACTION_CODE", log.actionCode);
			cv.put("MSG", log.msg);
			rowId = m_logerDB.insert(logerTableNameString, null, cv);
		} catch (Exception e) {
			return false;
		}
		if (rowId < 0) {
			return false;
		}
		return true;
	}

	/**
	 * The id is bound as a string argument and only the first matching row is read. Returns null
	 * when the database is closed or nothing matches; if a later column throws while parsing, the
	 * stack trace is printed and the fields filled so far are returned.
	 */
	public synchronized LogItem GetLog(int id) {
		LogItem logItem = null;
		SQLiteDatabase m_logerDB = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_logerDB.isOpen())
			return null;
		Cursor cs = null;
		try {
			String[] selectionArgs = new String[] { id + "" };
			String sqlString = "SELECT * FROM " + logerTableNameString + " WHERE ID = ? ";
			cs = m_logerDB.rawQuery(sqlString, selectionArgs);
			if (cs.getCount() <= 0) {
				return null;
			}

			logItem = new LogItem();
			cs.moveToFirst();
			logItem.id = Integer.parseInt(cs.getString(cs
					.getColumnIndex("ID")));
			logItem.webappId = cs.getString(cs
					.getColumnIndex("WEBAPP_ID"));
			logItem.webappVersionCode = Long.parseLong(cs.getString(cs
					.getColumnIndex("WEBAPP_VERSION_CODE")));
			logItem.actionCode = cs.getString(cs
					.getColumnIndex("ACTION_CODE"));
			logItem.msg = cs.getString(cs
					.getColumnIndex("MSG"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}
		return logItem;
	}

	/**
	 * Example: rowNum 3 with rows whose IDs are 5, 7, 9 and 12 gives logsNum 3, startId "5", endId
	 * "9" and a list of three objects. The keys of each entry and of the list come from string
	 * resources, while logsNum, startId and endId are fixed. A closed database yields only logsNum
	 * 0, with no list.
	 */
	public synchronized JsonObject GetLogsAsJson(int rowNum) {
		JsonObject jsonObject = new JsonObject();
		SQLiteDatabase m_logerDB = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_logerDB.isOpen()) {
			jsonObject.addProperty("logsNum", 0);
			return jsonObject;
		}
		Cursor cs = null;
		try {
			JsonArray logs = new JsonArray();
			
			String[] selectionArgs = new String[] { rowNum + "" };
			// LIMIT takes rowNum as a bound argument, and ORDER BY ID makes the first and last
			// cursor rows the lowest and highest IDs returned.
			String sqlString = "SELECT * FROM " + logerTableNameString + " ORDER BY ID LIMIT ? ";
			cs = m_logerDB.rawQuery(sqlString, selectionArgs);
			
			JsonObject log = null;
			
			Context m_context = CloundappAgent.getAgentContext();
			
			final String json_name_webappId = m_context.getString(R.string.url_param_name_webappId);
			final String json_name_webappVersionCode = m_context.getString(R.string.url_param_name_webappVersionCode);
			final String json_name_actionCode = m_context.getString(R.string.json_name_actionCode);
			final String json_name_logMsg = m_context.getString(R.string.json_name_logMsg);
			final String json_name_logList = m_context.getString(R.string.json_name_logList);
			
			while (cs.moveToNext()) {
				log = new JsonObject();
				log.addProperty(json_name_webappId, cs.getString(cs
						.getColumnIndex("WEBAPP_ID")));
				log.addProperty(json_name_webappVersionCode, cs.getString(cs
						.getColumnIndex("WEBAPP_VERSION_CODE")));
				log.addProperty(json_name_actionCode, cs.getString(cs
						.getColumnIndex("ACTION_CODE")));
				log.addProperty(json_name_logMsg, cs.getString(cs.getColumnIndex("MSG")));
				logs.add(log);
			}
			// Read after the loop, so the count and the ID bounds describe exactly the rows that
			// were put in the list.
			jsonObject.addProperty("logsNum", cs.getCount());
			if (cs.getCount() > 0) { 
				cs.moveToFirst();
				jsonObject.addProperty("startId", cs.getString(cs.getColumnIndex("ID")));
				cs.moveToLast();
				jsonObject.addProperty("endId", cs.getString(cs.getColumnIndex("ID")));
			}
			jsonObject.add(json_name_logList, logs);
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
		}

		return jsonObject;
	}
	
	/**
	 * Both bounds are inclusive. delete returns the number of rows removed, so zero matches still
	 * gives true; only a thrown exception or a closed database gives false.
	 */
	public synchronized boolean DeleteLogs(int startId, int endId) {
		SQLiteDatabase m_logerDB = AppApplication.getDBHelper()
				.getWritableDatabase();
		int result = 0;
		if (m_logerDB.isOpen()) {
			try {
				String[] selectionArgs = new String[] { startId + "" , endId + ""};
				String sqlString =  "ID>=? AND ID<=?";
				result = m_logerDB.delete(logerTableNameString, sqlString, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
			if (result < 0) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A missing id deletes zero rows and still returns true.
	 */
	public synchronized boolean DeleteLog(int Id) {
		SQLiteDatabase m_logerDB = AppApplication.getDBHelper()
				.getWritableDatabase();
		int result = 0;
		if (m_logerDB.isOpen()) {
			try {
				String[] selectionArgs = new String[] { Id+ "" };
				String sqlString =  "ID=?";
				result = m_logerDB.delete(logerTableNameString, sqlString, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
			if (result < 0) 
				return false;
			return true;
		} else {
			return false;
		}
	}

	// 删除所有数据
	public boolean cleanLog() {
		// execSQL reports no row count, so true means only that the statement ran. On failure the
		// database is closed before returning false.
		SQLiteDatabase m_logerDB = AppApplication.getDBHelper()
				.getWritableDatabase();
		String deleteInfoSqlString;
		if (m_logerDB.isOpen()) {
			try {
				deleteInfoSqlString = "DELETE  FROM " + logerTableNameString;
				m_logerDB.execSQL(deleteInfoSqlString);
			} catch (Exception e) {
				m_logerDB.close();
				return false;
			}
			return true;
		}
		return false;
	}

}
