/*
 * Stores collected articles in a SQLite table whose name comes from a string resource, through one
 * lazily created singleton. Reads, inserts, updates and deletes are keyed by the articleId column.
 * An insert first looks the row up, then either rewrites it in place or adds a new one, so the
 * table works as an upsert store. Most methods are synchronized on the singleton, which serializes
 * them against each other; each gets the writable database from the application's helper and skips
 * work when it is not open. Failures are printed and reported as false, null or a shorter list
 * rather than thrown.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.util.Log;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.entity.CollectEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class CollectArticleDAO extends SingletonBase{
	private static final String TAG = CollectArticleDAO.class.getSimpleName();

	/**
	 * Resolved once in the constructor and concatenated into every SQL statement this class
	 * issues.
	 */
	private String collectArticleTableName = null;
	
	/**
	 * Reads the table name from app resources, so AppApplication.getAppContext() must already
	 * return a context when getInstance is first called.
	 */
	protected CollectArticleDAO() {
		super(true);

		final Context appContext = AppApplication.getAppContext();
		collectArticleTableName = appContext.getString(R.string.SQLITE_TABLE_NAME_COLLECT_ARTICAL);
	}

	/**
	 * Holder idiom: instance is built on the first getInstance call, and JVM class initialization
	 * runs that construction once even under concurrent first calls.
	 */
	private static class SingletonHolder {
		private static CollectArticleDAO instance = new CollectArticleDAO();
	}

	public static final CollectArticleDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Returns one of three results that InsertCollectArticalEntity relies on. It gives null when
	 * the database is closed or any step throws. It gives an entity whose articleId is still null
	 * when no row matches. Otherwise it gives an entity filled from the first matching row.
	 */
	public synchronized CollectEntity GetCollectArticalEntity(String articleId) {
		CollectEntity entity = new CollectEntity();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;

		try {
			if (!m_db.isOpen()) {
				// A bare exception sends the closed-database case into the catch below, which
				// turns it into null.
				throw new Exception();
			}

			String[] bindArgs = new String[] { articleId };

			cs = m_db.rawQuery("SELECT * FROM " + collectArticleTableName + " WHERE articleId = ? ",
							   bindArgs);

			if (cs.getCount() > 0) {
				cs.moveToFirst();

				entity.favId  		= cs.getInt(cs.getColumnIndex("favId"));
				entity.articleId 	= cs.getString(cs.getColumnIndex("articleId"));
				entity.articleUrl 	= cs.getString(cs.getColumnIndex("articleUrl"));
				entity.thumbImgUrl 	= cs.getString(cs.getColumnIndex("thumbImgUrl"));
				entity.title 		= cs.getString(cs.getColumnIndex("title"));
				entity.reviewNum 	= cs.getString(cs.getColumnIndex("reviewNum"));
				entity.sourceName 	= cs.getString(cs.getColumnIndex("sourceName"));
				entity.articleType 	= cs.getString(cs.getColumnIndex("articleType"));

				// userId is stored as text by the inserts and parsed back here; a null or
				// non-numeric value throws and makes the whole lookup return null.
				entity.userId 		= Long.parseLong(cs.getString(cs.getColumnIndex("userId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if(cs != null && !cs.isClosed()) {
				cs.close();
			}
		}

		return entity;
	}

	/**
	 * Adapts a UserComColEntity into a CollectEntity, mapping contentId to articleId and
	 * contentTitle to title, with userId forced to 0, then runs the same upsert path.
	 */
	public synchronized boolean InsertCollectArticalEntity(UserComColEntity entity) {
		CollectEntity newEntity = new CollectEntity();

		newEntity.articleId = entity.contentId;
		newEntity.articleUrl = entity.articleUrl;
		newEntity.thumbImgUrl = entity.thumbImgUrl;
		newEntity.title = entity.contentTitle;
		newEntity.reviewNum = entity.reviewNum;
		newEntity.sourceName = entity.sourceName;
		newEntity.articleType = entity.articleType;
		newEntity.userId = 0;

		return InsertCollectArticalEntity(newEntity);
	}

	/**
	 * Upsert keyed by articleId. A failed lookup returns false without writing, an existing row is
	 * overwritten in full by UpdateCollectArticalEntity, and otherwise a new row is inserted. Two
	 * calls with the same articleId therefore leave one row, not two.
	 */
	public synchronized boolean InsertCollectArticalEntity(CollectEntity entity) {
		boolean result  	 = false;
		Long newRowId 	 	 = -1L;
		CollectEntity dbEntity = null;

		dbEntity = GetCollectArticalEntity(entity.articleId);

		if(dbEntity != null) {

			// Presence is judged by articleId, which the lookup sets only when a row matched, so a
			// stored row whose articleUrl is null still counts as existing.
			if(dbEntity.articleId != null) { // this record exists in db already

				result = UpdateCollectArticalEntity(entity);
			}
			else { // no such record yet, insert the new one

				SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

				if (m_db.isOpen()) {

					try {
						ContentValues contentValues = new ContentValues();
						contentValues.put("favId", 	 entity.favId);
						contentValues.put("articleId",  entity.articleId);
						contentValues.put("articleUrl", entity.articleUrl);
						contentValues.put("thumbImgUrl", entity.thumbImgUrl);
						contentValues.put("title", entity.title);
						contentValues.put("reviewNum", entity.reviewNum);
						contentValues.put("sourceName", entity.sourceName);
						contentValues.put("articleType", entity.articleType);
						// Appending an empty string stores userId as text, e.g. 0 becomes "0",
						// which is the form the lookup parses back.
						contentValues.put("userId",  entity.userId+"");

						// insert reports failure as -1 rather than throwing, and an exception
						// leaves newRowId at -1, so both cases return false.
						newRowId = m_db.insert(collectArticleTableName, null, contentValues);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (newRowId >= 0) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds a COLLECT user-action record whose message comes from getCollectMsg(contentId) and
	 * adds it through ActionDao.
	 */
	private void recordActionCollect(String contentId) {
		UserActionEntity entity = new UserActionEntity();
		entity.ACTION = UserActionEntity.Action_Info.COLLECT.name();
		entity.ACTION_MSG = entity.getCollectMsg(contentId);
		ActionDao.get(AppApplication.getAppContext()).add(entity);
	}

	/**
	 * Changes only favId on rows matching articleId; returns true when at least one row changed,
	 * so an unknown articleId, a thrown update or a closed database all give false.
	 */
	public synchronized boolean UpdateCollectArtical(String articleId, int favId) {
		boolean result = false;
		int effectCount = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

		if (m_db.isOpen()) {
			try {
				String[] whereArgs = new String[] {articleId};
				ContentValues contentValues = new ContentValues();
				contentValues.put("favId", favId);
				effectCount = m_db.update(collectArticleTableName, contentValues, "articleId=?" , whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			result = (effectCount > 0) ? true : false;
		}

		return result;
	}
	
	/**
	 * Rewrites every column of the rows matching entity.articleId, including articleId itself with
	 * the same value; true only when some row matched.
	 */
	public synchronized boolean UpdateCollectArticalEntity(CollectEntity entity) {
		boolean result = false;
		int effectCount = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

		if (m_db.isOpen()) {
			try {
				String[] whereArgs = new String[] {entity.articleId};
				ContentValues contentValues = new ContentValues();
				contentValues.put("favId", entity.favId);
				contentValues.put("articleId", entity.articleId);
				contentValues.put("articleUrl", entity.articleUrl);
				contentValues.put("thumbImgUrl", entity.thumbImgUrl);
				contentValues.put("title", entity.title);
				contentValues.put("reviewNum", entity.reviewNum);
				contentValues.put("sourceName", entity.sourceName);
				contentValues.put("articleType", entity.articleType);
				
				contentValues.put("userId", entity.userId+"");
				
				effectCount = m_db.update(collectArticleTableName, contentValues, "articleId=?" , whereArgs);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			result = (effectCount > 0) ? true : false;
		}

		return result;
	}
	
	public synchronized boolean DeleteCollectArticalEntity(CollectEntity entity) {
		return DeleteCollectArticalById(entity.articleId);
	}

	public synchronized boolean DeleteCollectArticalById(String articleId) {
		boolean result = false;
		// Starts at -1 and only the delete call can change it, so false means the delete threw or
		// the database was closed; deleting zero rows still returns true.
		int effectCount = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

		if (m_db.isOpen()) {
			try {
				String[] whereArgs = new String[] {articleId};
				effectCount = m_db.delete(collectArticleTableName, "articleId=?" , whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			result = effectCount < 0 ? false : true;
		}

		return result;
	}

	/**
	 * Returns only rows whose favId is 0, without paging; an exception mid-read stops the loop and
	 * returns the entities read so far.
	 */
	public synchronized List<CollectEntity> getAllCollectArticalEntities() {
		List<CollectEntity> lists = new ArrayList<CollectEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;

		if (m_db.isOpen()) {

			try {
				cs = m_db.rawQuery("SELECT * FROM "+collectArticleTableName+" WHERE favId=0", null);
				
				while (cs.moveToNext()) {
					CollectEntity entity = new CollectEntity();

					entity.favId  		= cs.getInt(cs.getColumnIndex("favId"));
					entity.articleId 	= cs.getString(cs.getColumnIndex("articleId"));
					entity.articleUrl 	= cs.getString(cs.getColumnIndex("articleUrl"));
					entity.thumbImgUrl 	= cs.getString(cs.getColumnIndex("thumbImgUrl"));
					entity.title 		= cs.getString(cs.getColumnIndex("title"));
					entity.reviewNum 	= cs.getString(cs.getColumnIndex("reviewNum"));
					entity.sourceName 	= cs.getString(cs.getColumnIndex("sourceName"));
					entity.articleType 	= cs.getString(cs.getColumnIndex("articleType"));
					
					entity.userId 	= Long.parseLong(cs.getString(cs.getColumnIndex("userId")));			
							
					lists.add(entity);
				}
				
				cs.close();
			}
			catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				// Closes the cursor when an exception skipped the explicit close; the isClosed
				// check avoids closing it twice.
				if(cs != null && !cs.isClosed()) {
					cs.close();
				}
			}
		}

		return lists;
	}

	/**
	 * Paging is zero-based over all rows regardless of favId: pageNo 2 with pageNum 10 gives
	 * startRow 20 and endRow 30, so cursor positions 20 to 29 are returned.
	 */
	public synchronized List<CollectEntity> getCollectArticalEntities(int pageNo,int pageNum) {
		List<CollectEntity> lists = new ArrayList<CollectEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		Cursor cs = null;

		if (m_db.isOpen()) {

			try {
				cs = m_db.rawQuery("SELECT * FROM "+collectArticleTableName, null);
				
				int startRow = 0, endRow = 0, count = 0;

				count = cs.getCount();

				startRow = pageNo * pageNum;
				endRow = startRow + pageNum;

				// A negative product, from a negative pageNo or pageNum, is clamped to row 0.
				if (startRow < 0) {
					startRow = 0;
				}

				// Parks the cursor just before startRow so the first moveToNext lands on it; for
				// startRow 0 that is position -1. If startRow is past the last row, moveToNext
				// fails and the list stays empty.
				cs.moveToPosition(startRow - 1);
				Log.d("publishdao", "startRow：" + startRow + " endRow：" + endRow + " count：" + count + " cs position：" + cs.getPosition());

				// The loop ends at the first position equal to endRow, so at most pageNum entities
				// are added; with pageNum 0, endRow equals startRow and nothing is added.
				while (cs.moveToNext() && cs.getPosition() >= startRow && cs.getPosition() < endRow) {
					CollectEntity entity = new CollectEntity();

					entity.favId  		= cs.getInt(cs.getColumnIndex("favId"));
					entity.articleId 	= cs.getString(cs.getColumnIndex("articleId"));
					entity.articleUrl 	= cs.getString(cs.getColumnIndex("articleUrl"));
					entity.thumbImgUrl 	= cs.getString(cs.getColumnIndex("thumbImgUrl"));
					entity.title 		= cs.getString(cs.getColumnIndex("title"));
					entity.reviewNum 	= cs.getString(cs.getColumnIndex("reviewNum"));
					entity.sourceName 	= cs.getString(cs.getColumnIndex("sourceName"));
					entity.articleType 	= cs.getString(cs.getColumnIndex("articleType"));
										
					entity.userId 	= Long.parseLong(cs.getString(cs.getColumnIndex("userId")));			
							
					lists.add(entity);
				}
				
				cs.close();
			}
			catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				if(cs != null && !cs.isClosed()) {
					cs.close();
				}
			}
		}

		return lists;
	}

	/**
	 * Deletes every row; unlike most methods it is not synchronized, and any exception is
	 * swallowed without printing and reported as false.
	 */
	public  boolean cleanCollectArticalEntity() {
		boolean result = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
		if (m_db.isOpen()) {

			try {
				String deleteInfoSqlString = "DELETE  FROM "
						+ collectArticleTableName;
				m_db.execSQL(deleteInfoSqlString);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	
	/**
	 * Issues the same unconditional DELETE as cleanCollectArticalEntity, but prints any exception
	 * before returning false.
	 */
	public boolean deleteOlderTime(int nMobiNum) {
		boolean bRet = false;
		SQLiteDatabase db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (db.isOpen()) {
			try {
				String deleteInfoSqlString = "DELETE  FROM "
						+ collectArticleTableName ;
				db.execSQL(deleteInfoSqlString);
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * @Fn updateCollectTableForLogout
	 * @Brief 用户登出时，收藏数据库变更
	 * @param
	 * 	- None
	 * @return
	 *  - result: true(更新成功), false(更新失败)
	 */
	public synchronized boolean updateCollectTableForLogout() {

		boolean result = false;
		int effectCount = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();

		if (m_db.isOpen()) {
			try {
				// With a null where clause, every row gets favId 0 and userId "0", after which all
				// rows match the favId=0 filter of getAllCollectArticalEntities.
				ContentValues contentValues = new ContentValues();

				// 未收藏时
				contentValues.put("favId", 0);
				// 默认 user_id
				contentValues.put("userId", "0");

				// update
				effectCount = m_db.update(collectArticleTableName, contentValues, null, null);
				Log.d(TAG, "DB updateCollectTableForLogout > result:" + effectCount + ((effectCount > 0) ? " (success)" : " (fail)") );
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// An empty table yields false even though the update itself did not fail.
			result = (effectCount > 0) ? true : false;
		}

		return result;
	}
}
