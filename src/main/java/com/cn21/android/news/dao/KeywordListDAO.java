/*
 * Stores keyword records in a SQLite table through a helper-supplied database and shares one
 * instance built from the application context. Each method opens the writable database, does one
 * query or change, and closes it again, so no connection stays open between calls. Reads use only
 * the first row of the table, and the methods report failures by swallowing exceptions and
 * returning false, zero or a blank entity.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.dao.dbHelper.SearchNewsDBHelper;
import com.cn21.android.news.entity.KeywordsEntity;

/**
 * 关键词列表数据访问
 */
public class KeywordListDAO {

	private SearchNewsDBHelper dbHelper = null;
	/**
	 * Static lock that guards only the lazy creation of the shared instance in get().
	 */
	private static Object syncObject = new Object();
	private static KeywordListDAO dao = null;
	private String KeywordsTableName = null;

	public KeywordListDAO(Context context) {
		dbHelper = new SearchNewsDBHelper(context);
		KeywordsTableName = "key_word_list";
	}

	public static KeywordListDAO get() {
		synchronized (syncObject) {
			// One shared instance is built on first use, so the synchronized methods
			// below all lock that same instance.
			if (dao == null) dao = new KeywordListDAO(AppApplication.getAppContext());
		}

		return dao;
	}

	/**
	 * 得到关键词信息
	 */
	public synchronized KeywordsEntity GetKeywordsEntity() {
		KeywordsEntity keywordsEntity = new KeywordsEntity();
		// The database is closed in finally, so every call gets a freshly opened one from the
		// helper.
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		Cursor cs = null;
		try {
			if (!m_db.isOpen()) throw new Exception();
			cs = m_db.rawQuery("SELECT * FROM " + KeywordsTableName, null);
			// On an empty table the new entity comes back unfilled, and only the first row is read
			// when several exist.
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				keywordsEntity.keywords = cs.getString(cs.getColumnIndex("keywords"));
				keywordsEntity.lastId = cs.getInt(cs.getColumnIndex("lastId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed()) cs.close();
			if (m_db.isOpen()) m_db.close();
		}

		return keywordsEntity;
	}

	/**
	 * 插入关键词信息 如果已经存在则把旧记录更新为新的lastId和合并后的关键词，然后插入新的关键词
	 * 
	 * @param kEntity
	 */
	public synchronized boolean InsertKeywordsEntity(KeywordsEntity kEntity) {
		boolean InsertResult = false;
		Long result = -1l;
		// This nested synchronized call takes the same monitor again (Java locks are reentrant)
		// and closes the database before this method reopens it.
		KeywordsEntity keywordsEntity = GetKeywordsEntity();
		if (keywordsEntity != null && keywordsEntity.lastId != -1) {
			int lastId = keywordsEntity.lastId;
			keywordsEntity.lastId = kEntity.lastId;
			String keywords = keywordsEntity.keywords;
			// Keywords are joined with no separator: an existing ("ab", 5) and a new ("cd", 9)
			// make the old row ("abcd", 9), and then a separate row ("cd", 9) is inserted.
			keywordsEntity.keywords = keywords + kEntity.keywords;
			UpdateKeywordsEntity(lastId,keywordsEntity);
		}
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("keywords", kEntity.keywords);
				cv.put("lastId", kEntity.lastId);
				result = m_db.insert(KeywordsTableName, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (m_db.isOpen()) m_db.close();
			}
		}

		// SQLiteDatabase.insert returns the new row id, or -1 on error, so any id of zero or more
		// counts as success.
		if (result >= 0) InsertResult = true;

		return InsertResult;
	}

	/**
	 * 更新关键词信息
	 * 
	 * @param lastId
	 * @param kEntity
	 */
	public synchronized boolean UpdateKeywordsEntity(int lastId, KeywordsEntity kEntity) {
		boolean UpdateResult = false;
		// 更新成功的条数
		int result = 0;
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String[] args = { lastId + "" };
				ContentValues cv = new ContentValues();
				cv.put("keywords", kEntity.keywords);
				cv.put("lastId", kEntity.lastId);
				// Every row whose lastId equals the old id is rewritten, and the update counts as
				// a success only if at least one row matched.
				result = m_db.update(KeywordsTableName, cv, "lastId=?", args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (m_db.isOpen()) m_db.close();
			}
			if (result > 0) UpdateResult = true;
		}

		return UpdateResult;
	}

	/**
	 * 删除关键词信息
	 * 
	 * @param lastId
	 */
	public synchronized boolean DeleteKeywordsEntity(int lastId) {
		boolean DeleteResult = false;
		int result = -1;
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String[] args = { lastId + "" };
				result = m_db.delete(KeywordsTableName, "lastId=?", args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (m_db.isOpen()) {
					m_db.close();
				}
			}
			// delete returns the number of rows removed, so matching no rows still reports true;
			// only an exception or a closed database leaves -1.
			if (result >= 0) {
				DeleteResult = true;
			}
		}

		return DeleteResult;
	}

	/**
	 * 清空关键词信息
	 */
	public synchronized boolean cleanKeywordsEntity() {
		boolean DeleteResult = false;
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String deleteInfoSqlString = "DELETE  FROM " + KeywordsTableName;
				m_db.execSQL(deleteInfoSqlString);
			} catch (Exception e) {
				// The finally block still closes the database before this false is returned.
				return DeleteResult;
			} finally {
				if (m_db.isOpen()) {
					m_db.close();
				}
			}
			DeleteResult = true;
		}

		return DeleteResult;
	}

	/**
	 * 得到关键词列表最后一个id
	 */
	public synchronized int GetLastId() {
		int lastId = 0;
		SQLiteDatabase m_db = dbHelper.getWritableDatabase();
		Cursor cs = null;
		try {
			if (!m_db.isOpen()) throw new Exception();
			cs = m_db.rawQuery("SELECT * FROM " + KeywordsTableName, null);
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				// Gives the first row's lastId, and 0 if the table is empty or the read fails.
				lastId = cs.getInt(cs.getColumnIndex("lastId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cs != null && !cs.isClosed()) cs.close();
			if (m_db.isOpen()) m_db.close();
		}

		return lastId;
	}

}
