/*
 * Keeps replies addressed to the user in one SQLite table keyed by reviewId, through a single
 * lazily created instance; the table name comes from a string resource. Each method opens the
 * writable database from the application's helper and checks that it is open. It then runs one
 * statement and maps failures to false, zero, null or an empty list after printing the stack
 * trace. InsertReplyMeListEntity chooses between update and insert from what GetReplyMeListEntity
 * returns. getReplyMeListEntities reads pages newest first by createTime, and unread rows can be
 * counted or all marked read.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.entity.ArticleCommentEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeListEntityDAO extends SingletonBase {
	/**
	 * Set once in the constructor from the string resource and concatenated into every SQL string
	 * in this class.
	 */
	private String ReplyMeTableName = null;

	/**
	 * The instance is built when getInstance first loads this holder class, so the constructor's
	 * resource lookup happens on that first call.
	 */
	private static class SingletonHolder {
		private static ReplyMeListEntityDAO instance = new ReplyMeListEntityDAO();
	}

	protected ReplyMeListEntityDAO() {
		super(true);
		ReplyMeTableName = AppApplication.getAppContext().getString(
				R.string.SQLITE_TABLE_NAME_REPLY_ME_LIST);
	}

	public static final ReplyMeListEntityDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Matches on reviewId and copies only the first row. It returns a filled entity, an entity
	 * with reviewId null when nothing matches, or null when the database is closed or a step
	 * throws.
	 */
	public synchronized ArticleCommentEntity GetReplyMeListEntity(
			ArticleCommentEntity entity) {
		ArticleCommentEntity emp = new ArticleCommentEntity();
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		Cursor cs = null;
		try {
			// Throwing sends a closed database to the catch, so the caller sees null rather than a
			// "not found" entity.
			if (!m_db.isOpen())
				throw new Exception();
			String[] args = { entity.reviewId };
			cs = m_db.rawQuery("SELECT * FROM " + ReplyMeTableName
					+ " WHERE reviewId = ?", args);
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				emp.userIconUrl = cs.getString(cs.getColumnIndex("userIconUrl"));
				emp.againstNum = cs.getString(cs.getColumnIndex("againstNum"));
				emp.userLocation = cs.getString(cs
						.getColumnIndex("userLocation"));
				emp.userNickName = cs.getString(cs
						.getColumnIndex("userNickName"));
				emp.createTime = cs.getString(cs.getColumnIndex("createTime"));
				emp.parentReviewContent = cs.getString(cs
						.getColumnIndex("parentReviewContent"));
				emp.parentUserNickName = cs.getString(cs
						.getColumnIndex("parentUserNickName"));
				emp.reviewContent = cs.getString(cs
						.getColumnIndex("reviewContent"));
				emp.reviewId = cs.getString(cs.getColumnIndex("reviewId"));
				emp.isRead = cs.getInt(cs.getColumnIndex("isRead"));
				emp.supportNum = cs.getString(cs.getColumnIndex("supportNum"));
				emp.contentUrl = cs.getString(cs.getColumnIndex("contentUrl"));
				emp.contentTitle = cs.getString(cs
						.getColumnIndex("contentTitle"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (cs != null && !cs.isClosed())
				cs.close();
		}
		return emp;
	}

	/**
	 * The lookup and the update both match on reviewId alone, so an existing reply is overwritten
	 * in place and a new reviewId becomes a new row. A null lookup result means nothing is written
	 * and false is returned.
	 */
	public synchronized boolean InsertReplyMeListEntity(
			ArticleCommentEntity entity) {
		boolean res = false;
		Long recordId = -1l;
		ArticleCommentEntity re = GetReplyMeListEntity(entity);
		if (re != null) {
			if (re.reviewId != null) {
				res = UpdateReplyMeListEntity(entity);
			} else {
				SQLiteDatabase m_db = AppApplication.getDBHelper()
						.getWritableDatabase();
				if (m_db.isOpen()) {
					try {
						ContentValues cv = new ContentValues();
						cv.put("reviewContent", entity.reviewContent);
						cv.put("reviewId", entity.reviewId);
						cv.put("userIconUrl", entity.userIconUrl);
						cv.put("userLocation", entity.userLocation);
						cv.put("userNickName", entity.userNickName);
						cv.put("createTime", entity.createTime);
						cv.put("parentReviewContent",
								entity.parentReviewContent);
						cv.put("parentUserNickName", entity.parentUserNickName);
						cv.put("againstNum", entity.againstNum);
						cv.put("supportNum", entity.supportNum);
						cv.put("isRead", entity.isRead);
						cv.put("contentUrl", entity.contentUrl);
						cv.put("contentTitle", entity.contentTitle);
						recordId = m_db
								.insert(ReplyMeTableName, null, cv);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// insert returns -1 on rejection, and an exception leaves recordId at -1, so
					// both give false.
					res = (recordId < 0) ? false : true;
				}
			}
		}
		return res;
	}

	/**
	 * Rewrites every column of rows with entity.reviewId. Returns true only when at least one row
	 * changed.
	 */
	public synchronized boolean UpdateReplyMeListEntity(
			ArticleCommentEntity entity) {
		boolean res = false;
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String[] args = { entity.reviewId };
				ContentValues cv = new ContentValues();
				cv.put("reviewContent", entity.reviewContent);
				cv.put("reviewId", entity.reviewId);
				cv.put("userIconUrl", entity.userIconUrl);
				cv.put("userLocation", entity.userLocation);
				cv.put("userNickName", entity.userNickName);
				cv.put("createTime", entity.createTime);
				cv.put("parentReviewContent", entity.parentReviewContent);
				cv.put("parentUserNickName", entity.parentUserNickName);
				cv.put("againstNum", entity.againstNum);
				cv.put("supportNum", entity.supportNum);
				cv.put("isRead", entity.isRead);
				cv.put("contentUrl", entity.contentUrl);
				cv.put("contentTitle", entity.contentTitle);
				result = m_db.update(ReplyMeTableName, cv,
						"reviewId=?", args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			res = (result <= 0) ? false : true;
		}
		return res;
	}

	public synchronized boolean DeleteReplyListEntity(
			ArticleCommentEntity entity) {
		boolean res = false;
		int result = -1;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String[] args = { entity.reviewId };
				result = m_db.delete(ReplyMeTableName, "reviewId=?",
						args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// result stays -1 only if delete throws, so deleting zero rows still counts as
			// success.
			res = (result < 0) ? false : true;
		}
		return res;
	}

	/**
	 * Removes rows whose createTime compares below time in SQLite. Returns true whenever the
	 * statement runs without throwing, even if no row matched.
	 */
	public synchronized boolean DeleteEntitiesByTime(String time) {
		boolean result = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String deleteInfoSqlString = "DELETE  FROM "
						+ ReplyMeTableName + " WHERE createTime < ?";
				m_db.execSQL(deleteInfoSqlString, new Object[] { time });
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Clears the whole table without locking the instance. Exceptions are dropped silently and
	 * give false.
	 */
	public boolean cleanReplyMeListEntity() {
		boolean result = false;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (m_db.isOpen()) {
			try {
				String deleteInfoSqlString = "DELETE  FROM "
						+ ReplyMeTableName;
				m_db.execSQL(deleteInfoSqlString);
				result = true;
			} catch (Exception ex) {

			}
		}
		return result;
	}
	
	/**
	 * Counts rows with isRead = 0 through the cursor's row count; returns 0 when the database is
	 * closed or the query throws.
	 */
	public synchronized int getReplyMeTotalNum() {
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		int recordNum = 0;
		if (m_db.isOpen()) {
			Cursor cs = null;
			try {
				cs = m_db.rawQuery("SELECT * FROM " + ReplyMeTableName+" WHERE isRead=0" , null);
				recordNum = cs.getCount();
				return recordNum;
			} catch (SQLiteMisuseException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cs != null && !cs.isClosed())
					cs.close();
			}
		}
		return recordNum;
	}

	/**
	 * Returns every stored reviewId in cursor order. A closed database or a failed query gives
	 * null, while an empty table gives an empty list.
	 */
	public synchronized List<String> getReviewId() {
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		String reviewId = null;
		List<String> reviewIdList = new ArrayList<String>();
		if (!m_db.isOpen())
			return null;
		Cursor cs = null;
		try {
			cs = m_db.rawQuery("SELECT reviewId FROM " + ReplyMeTableName,
					null);
			while (cs.moveToNext()) {
				reviewId = cs.getString(cs.getColumnIndex("reviewId"));
				reviewIdList.add(reviewId);
			}
			return reviewIdList;
		} catch (SQLiteMisuseException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed())
				cs.close();
		}
		return null;
	}

	/**
	 * The null where clause marks every row read. Returns the number of rows changed, or 0 on a
	 * closed database or an exception.
	 */
	public synchronized int setAlreadyRead() {
		int result = 0;
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (!m_db.isOpen())
			return 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("isRead", 1);
			result = m_db.update(ReplyMeTableName, cv, null,
					null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * pageNum is 1-based and rows are sorted by createTime descending, so page 1 holds the newest
	 * pageSize rows as far as the stored text orders them.
	 */
	public synchronized List<ArticleCommentEntity> getReplyMeListEntities(
			int pageSize, int pageNum) {
		List<ArticleCommentEntity> cl = new ArrayList<ArticleCommentEntity>();
		SQLiteDatabase m_db = AppApplication.getDBHelper()
				.getWritableDatabase();
		if (m_db.isOpen()) {
			Cursor cs = null;
			try {
				String order = " ORDER BY createTime DESC";
				cs = m_db.rawQuery("SELECT * FROM " + ReplyMeTableName + " "
						+ order, null);
				int recordNum = cs.getCount();
				int start = ((pageNum - 1) * pageSize);
				int j = start;
				int end = pageSize * pageNum - 1;
				// Parks the cursor just before row start, so the loop's first moveToNext reads row
				// start. For pageSize 10 and pageNum 3: start 20, end 29, the cursor moves to 19,
				// and rows 20 to 29 are read.
				cs.moveToPosition(start - 1);
				// With fewer rows than start the page is empty. With exactly start rows,
				// moveToNext fails at once and the page is empty too.
				if (recordNum < start)
					return cl;
				// moveToNext is evaluated before the bounds on j, so the loop ends when the cursor
				// runs out or once j passes end. That caps the page at pageSize rows.
				while (cs.moveToNext() && (j >= start) && (j <= end)) {
					ArticleCommentEntity entity = new ArticleCommentEntity();
					entity.userIconUrl = cs.getString(cs
							.getColumnIndex("userIconUrl"));
					entity.againstNum = cs.getString(cs
							.getColumnIndex("againstNum"));
					entity.userLocation = cs.getString(cs
							.getColumnIndex("userLocation"));
					entity.userNickName = cs.getString(cs
							.getColumnIndex("userNickName"));
					entity.createTime = cs.getString(cs
							.getColumnIndex("createTime"));
					entity.parentReviewContent = cs.getString(cs
							.getColumnIndex("parentReviewContent"));
					entity.parentUserNickName = cs.getString(cs
							.getColumnIndex("parentUserNickName"));
					entity.reviewContent = cs.getString(cs
							.getColumnIndex("reviewContent"));
					entity.reviewId = cs.getString(cs
							.getColumnIndex("reviewId"));
					entity.isRead = cs.getInt(cs.getColumnIndex("isRead"));
					entity.supportNum = cs.getString(cs
							.getColumnIndex("supportNum"));
					entity.contentUrl = cs.getString(cs
							.getColumnIndex("contentUrl"));
					entity.contentTitle = cs.getString(cs
							.getColumnIndex("contentTitle"));
					cl.add(entity);
					j++;
				}
			} catch (SQLiteMisuseException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cs != null && !cs.isClosed())
					cs.close();
			}
		}
		return cl;
	}

}
