/*
 * Caches focus-list articles in one SQLite table, keyed by articleUrl and filtered by the
 * regionIds string. A lazily created single instance keeps the table name from string resources,
 * and every method gets the database from AppApplication.getDBHelper() and checks isOpen.
 * InsertFocusListEntity looks the URL up with GetFocusListEntity, then either updates through
 * UpdateFocusListEntity or inserts, under the instance lock the synchronized methods share.
 * cleanFocusListEntity removes the rows for one regionIds value, or all rows.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.entity.FocusListEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class FocusListDAO extends SingletonBase {

	/****************************************************************
	*
	*
	*							单例模式
	*
	*
	*****************************************************************/
	protected FocusListDAO(){
		super(true);
		// Read from app resources, so the application context must be ready when getInstance first
		// runs; every SQL string below concatenates this name.
		focusListTableName = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_FOCUSLIST);
	}
	
	public static final FocusListDAO getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Class initialisation builds the instance once, on first use of getInstance.
	 */
	private static class SingletonHolder {
		private static FocusListDAO instance = new FocusListDAO();
	}
	
	
	
	
	
	
	/****************************************************************
	*
	*
	*							具体用法
	*
	*
	*****************************************************************/
	private String focusListTableName = null;
	
	/**
	 * 从数据库中"获取"指定的记录，记录不存在时返回空实体，出错时返回null
	 * @param articleUrl
	 */
	public synchronized FocusListEntity GetFocusListEntity(String articleUrl) {
		// Returned with null fields when no row matches; InsertFocusListEntity tests articleUrl
		// for null to detect that case.
		FocusListEntity entity = new FocusListEntity();
		
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;
		try {
			if (m_db.isOpen()) {
				String where = "articleUrl = ? ";
				String[] where_val = { articleUrl };
				cs = m_db.rawQuery("SELECT * FROM "+focusListTableName+" WHERE "+where, where_val);
				// Reads only the first row for this URL; articleType is read as an int and the
				// other columns as strings.
				if (cs.getCount() > 0) {
					cs.moveToFirst();
									
					entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
					entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
					entity.title = cs.getString(cs.getColumnIndex("title"));
					entity.articleType = cs.getInt(cs.getColumnIndex("articleType"));
					entity.regionIds = cs.getString(cs.getColumnIndex("regionIds"));
					
				}
			}else{
				// Routes a closed database to the catch, which returns null just as it does for a
				// query failure.
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cs != null && !cs.isClosed())
				cs.close();
		}

		return entity;
	}
	
	/**
	 * 在数据库中"插入"一条记录，已存在时更新
	 * @param fentity
	 */
	public synchronized boolean InsertFocusListEntity(FocusListEntity fentity) {
		boolean result = false;
		Long index = (long) -1;
		
		FocusListEntity entity = GetFocusListEntity(fentity.articleUrl);
		// Null (lookup failed) leaves result false. A stored articleUrl sends the entity to
		// update. A null articleUrl means there is no row yet, so it is inserted.
		if(entity != null){
			if (entity.articleUrl != null) {
				result = UpdateFocusListEntity(fentity);
			} else {
				SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
				if (m_db.isOpen()) {
					try {
						ContentValues cv = new ContentValues();
						
						cv.put("articleUrl", fentity.articleUrl);
			            cv.put("title", fentity.title);
			            cv.put("thumbImgUrl", fentity.thumbImgUrl);
			            cv.put("articleType", fentity.articleType);
			            cv.put("regionIds", fentity.regionIds);
						
						index = m_db.insert(focusListTableName, null, cv);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// index keeps -1 when insert throws, and insert itself returns -1 on failure,
					// so only a new row id counts as success.
					if (index >= 0) {
						result = true;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * 在数据中"更新"一条记录
	 * @param fentity
	 */
	public synchronized boolean UpdateFocusListEntity(FocusListEntity fentity) {
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String where = "articleUrl=?";
				String[] where_val = { fentity.articleUrl };
				ContentValues cv = new ContentValues();
				cv.put("articleUrl", fentity.articleUrl);
	            cv.put("title", fentity.title);
	            cv.put("thumbImgUrl", fentity.thumbImgUrl);
	            cv.put("articleType", fentity.articleType);
	            cv.put("regionIds", fentity.regionIds);
										
				result = m_db.update(focusListTableName, cv, where, where_val);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True only when at least one row with this articleUrl changed; a URL with no stored
			// row returns false.
			return result > 0;
		}

		return false;
	}
	
	/**
	 * 在数据中"删除"一条记录
	 * @param fentity
	 */
	public synchronized boolean DeleteFocusListEntity(FocusListEntity fentity) {
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String where = "articleUrl=?";
				String[] where_val = { fentity.articleUrl };

				result = m_db.delete(focusListTableName, where, where_val);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// delete returns the removed count, so zero matches still give true; the result is
			// false only if delete threw.
			return result >= 0;
		}

		return false;
	}
	
	public synchronized List<FocusListEntity> getFocusListEntities(){
		// Delegates with one fixed regionIds string, which the query below matches as a whole.
		return getFocusListEntities("1115,1010,1146");
	}
	
	/**
	 * 在数据库中"获取"指定地区的所有记录
	 * @param regionIds
	 */
	public synchronized List<FocusListEntity> getFocusListEntities(String regionIds) {
		Cursor cs = null;
		List<FocusListEntity> entities = new ArrayList<FocusListEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				// This is exact string equality on the whole column. For example, "1010" does not
				// match a row stored as "1115,1010,1146".
				String where = "regionIds = ?";
				String[] where_val = { regionIds };
				cs = m_db.rawQuery("SELECT * FROM "+ focusListTableName+" WHERE "+where, where_val);
				while (cs.moveToNext()) {
					FocusListEntity entity = new FocusListEntity();
					entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
					entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
					entity.title = cs.getString(cs.getColumnIndex("title"));
					entity.articleType = cs.getInt(cs.getColumnIndex("articleType"));
					entity.regionIds = cs.getString(cs.getColumnIndex("regionIds"));
					
					entities.add(entity);
				}
				// Closed on success; finally closes only when an exception skipped this line.
				cs.close();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cs != null && !cs.isClosed())
					cs.close();
			}
		}

		// Never null; an error or a closed database gives an empty or partly filled list.
		return entities;
	}
	
	public boolean cleanFocusListEntity(String regionIds){
		boolean result = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String deleteInfoSqlString = "";
				// TextUtils.isEmpty is true for both null and "", and either one clears the whole
				// table. Any other value deletes only rows whose regionIds equals it exactly.
				if(TextUtils.isEmpty(regionIds)){
					deleteInfoSqlString = "DELETE  FROM " + focusListTableName;
					m_db.execSQL(deleteInfoSqlString);
				}else{
					deleteInfoSqlString = "DELETE  FROM " + focusListTableName+" WHERE regionIds = ?";
					m_db.execSQL(deleteInfoSqlString, new Object[] { regionIds });
				}
				// Set only when execSQL returned; exceptions are swallowed and leave false. This
				// method is not synchronized.
				result = true;
			} catch (Exception e) {}
		}
		return result;
	}
	
}
