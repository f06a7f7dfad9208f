/*
 * Stores search keywords in one SQLite table, reached through a shared instance that is created on
 * first use. Every method is synchronized, opens the database from the helper, runs one statement
 * and closes the database again before returning, so no connection is held between calls. Failures
 * are caught and printed: reads then return null or the rows gathered so far, and writes return
 * false.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.dao.dbHelper.SearchNewsDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键词数据库操作
 */
public class SearchKeyHistoryDAO {

	/**
	 * Shared instance handed out by get(); syncObject guards its creation.
	 */
	private static SearchKeyHistoryDAO dao;
	private static Object syncObject = new Object(); 
	private String KeywordsTableName = null; // 表名
	private SearchNewsDBHelper dbHelper;

	/**
	 * The table name is fixed here, and every query concatenates it into its SQL.
	 */
	public SearchKeyHistoryDAO(Context context) {
		dbHelper = new SearchNewsDBHelper(context);
		KeywordsTableName = "search_key_history";
	}

	/**
	 * Creates the instance on the first call, using the application context, while holding
	 * syncObject so that two threads cannot each build one; later calls return the same object.
	 */
	public static SearchKeyHistoryDAO get() {
		synchronized (syncObject) {
			if (dao == null) {
				dao = new SearchKeyHistoryDAO(AppApplication.getAppContext());
			}
		}
		return dao;
	}
	
	/**
	 * 根据关键词获取关键词
	 * 
	 * @param key
	 * @return
	 */
	public synchronized String getKeyword(String key){
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		String keyword = null;
		Cursor cs = null;
		try {
			// A closed database is turned into an exception so that the finally block still runs
			// its cleanup and null is returned.
			if (!m_db.isOpen()) {
				throw new Exception();
			}
			String[] args = { key };
			String selectSqlString = "SELECT * FROM " + KeywordsTableName + " WHERE keyword=?";
			cs = m_db.rawQuery(selectSqlString, args);
			// Only the first matching row is read, and with no match keyword stays null, so the
			// result is either the stored value equal to key or null, which makes this an
			// existence check.
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				keyword = cs.getString(cs.getColumnIndex("keyword"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (m_db.isOpen()) {
				m_db.close();
			}
		}
		return keyword;
	}

	/**
	 * 新增关键词
	 * 
	 * @param key
	 * @return
	 */
	public synchronized boolean InsertKeyword(String key) {
		Long result = -1L;
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("keyword", key);
				// insert returns the new row id, or -1 on error, so result >= 0 means the row was
				// written; an exception leaves result at -1.
				result = m_db.insert(KeywordsTableName, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (m_db.isOpen()) {
					m_db.close();
				}
			}
			return result >= 0;
		} else {
			return false;
		}
	}

	/**
	 * 根据关键词来更新关键词
	 * 
	 * @param keyword
	 * @return
	 */
	public synchronized boolean updateKeyword(String keyword) {
		int result = 0;
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String whereClause = "keyword=?";
				String[] args = { keyword };
				ContentValues cv = new ContentValues();
				cv.put("keyword", keyword);
				// The row is rewritten with its own value, so the update count only shows whether
				// a row with this keyword exists: one matching row gives true, none gives false.
				result = m_db.update(KeywordsTableName, cv, whereClause, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (m_db.isOpen()) {
					m_db.close();
				}
			}
			return result <= 0 ? false : true;
		} else {
			return false;
		}
	}

	/**
	 * 清空搜索记录
	 * 
	 * @return
	 */
	public synchronized boolean cleanSearchHistory() {
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String deleteInfoSqlString = "DELETE  FROM "+KeywordsTableName;
				// Removes every row; the return inside catch still passes through finally, which
				// closes the database.
				m_db.execSQL(deleteInfoSqlString);
			} catch (Exception e) {
				return false;
			} finally {
				if (m_db.isOpen()) {
					m_db.close();
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得所有的搜索历史记录关键词
	 * 
	 * @return
	 */
	public synchronized List<String> getAllHistoryKeywords() {
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		List<String> keywords = new ArrayList<String>();
		Cursor cs = null;
		try {
			if (!m_db.isOpen()) {
				throw new Exception();
			}
			String selectSqlString = "SELECT * FROM " + KeywordsTableName;
			cs = m_db.rawQuery(selectSqlString, null);
			while (cs.moveToNext()) {
				String keyword = cs.getString(cs.getColumnIndex("keyword"));
				if (keyword != null) {
					// Each keyword is put at the front, which reverses cursor order: rows read as
					// a, b, c come back as c, b, a. Null keywords are skipped.
					keywords.add(0, keyword);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed()) {
				cs.close();
			}
			if (m_db.isOpen()) {
				m_db.close();
			}
		}
		return keywords;
	}
}
