/*
 * Keeps bottle records in the my_bottle_list table of a BottleDBHelper database. The operations
 * are an upsert keyed by bottleId, update, delete, single lookup, a full listing, a page ordered
 * by lastEditTime descending, and a wipe. Instances can be built directly, or one can be shared
 * through get(). The synchronized methods lock the instance, so add can call getMyBottleEntity and
 * updateMyBottleEntity while holding the same lock. Several methods close the database after use,
 * and every method asks the helper for the writable database again.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.dao.dbHelper.BottleDBHelper;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MyBottleListDao {

	private static final String TAG = MyBottleListDao.class.getSimpleName();
	/**
	 * Each instance owns its own helper, so separately constructed DAOs do not share a lock or a
	 * connection object.
	 */
	private BottleDBHelper dbHelper;

	public MyBottleListDao(Context context) {
		dbHelper = new BottleDBHelper(context);
	}

	private static MyBottleListDao dao;
	/**
	 * Guards only the creation of the shared dao in get().
	 */
	private static Object syncObject = new Object();
	/**
	 * The first call creates dao over a new BottleDBHelper; later calls reuse it. The lock covers
	 * only that creation.
	 */
	public static MyBottleListDao get() {
		synchronized (syncObject) {
			if (dao == null) {
				dao = new MyBottleListDao(AppApplication.getAppContext());
			}
		}
		return dao;
	}

	/**
	 * Looks up bottleId first: if a row exists, all columns are rewritten through
	 * updateMyBottleEntity; otherwise all seven columns are inserted. Returns true when the update
	 * touched a row or the insert gave a row id of 0 or more.
	 */
	public synchronized boolean add(MyBottleEntity entity) {
		boolean isSuccessed = false;
		long entityId = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			MyBottleEntity bottleEntity = getMyBottleEntity(entity.bottleId);
			if (bottleEntity != null) {
				isSuccessed = updateMyBottleEntity(entity);
			} else {
				try {

					ContentValues cv = new ContentValues();
					cv.put("bottleTitle", entity.bottleTitle);
					cv.put("lastEditTime", entity.lastEditTime);
					cv.put("bottleId", entity.bottleId);
					cv.put("id", entity.id);
					cv.put("position", entity.position);
					cv.put("status", entity.status);
					cv.put("totalNum", entity.totalNum);

					entityId = db.insert("my_bottle_list", null, cv);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Only the insert branch closes the database here; the update branch leaves it
					// open.
					if (db != null)
						db.close();
				}
				// entityId starts at -1 and insert also returns -1 on failure, so both a thrown
				// exception and a failed insert give false.
				if (entityId >= 0) {
					isSuccessed = true;
				}
			}
		}
		return isSuccessed;
	}

	/**
	 * Matches rows by bottleId and writes every column, bottleId included. Returns true only when
	 * at least one row changed, so an unknown bottleId gives false.
	 */
	public synchronized boolean updateMyBottleEntity(MyBottleEntity entity) {
		boolean isSuccessed = false;
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			try {
				String[] selectionArgs = new String[] { entity.bottleId + "" };
				String sqlString = "bottleId=?";
				ContentValues cv = new ContentValues();
				cv.put("bottleTitle", entity.bottleTitle);
				cv.put("lastEditTime", entity.lastEditTime);
				cv.put("bottleId", entity.bottleId);
				cv.put("id", entity.id);
				cv.put("position", entity.position);
				cv.put("status", entity.status);
				cv.put("totalNum", entity.totalNum);
				result = db.update("my_bottle_list", cv, sqlString,
						selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				isSuccessed = true;
			}
		}
		return isSuccessed;
	}

	/**
	 * result starts at -1 so that an exception gives false. Deleting zero rows returns 0 and still
	 * counts as success.
	 */
	public synchronized boolean deleteMyBottleEntity(int bottleId) {
		boolean isSuccessed = false;
		int result = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			try {
				String[] selectionArgs = new String[] { bottleId + "" };
				String sqlString = "bottleId=?";
				result = db.delete("my_bottle_list", sqlString, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result < 0) {
				isSuccessed = false;
			} else {
				isSuccessed = true;
			}
		}
		return isSuccessed;
	}

	/**
	 * Reads only the first row with this bottleId. Returns null if the database is closed, nothing
	 * matches, or a read throws.
	 */
	public synchronized MyBottleEntity getMyBottleEntity(int bottleId) {
		MyBottleEntity entity = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cs = null;
			try {
				if (!db.isOpen())
					return null;
				String[] selectionArgs = new String[] { bottleId + "" };
				String sqlString = "SELECT * FROM my_bottle_list WHERE bottleId = ? ";
				cs = db.rawQuery(sqlString, selectionArgs);
				if (cs.getCount() <= 0) {
					return null;
				}
				cs.moveToFirst();
				entity = new MyBottleEntity();
				entity.bottleId = cs
						.getInt(cs.getColumnIndex("bottleId"));
				entity.bottleTitle = cs.getString(cs
						.getColumnIndex("bottleTitle"));
				entity.id = cs.getInt(cs.getColumnIndex("id"));
				entity.lastEditTime = cs.getString(cs
						.getColumnIndex("lastEditTime"));
				entity.status = cs.getInt(cs
						.getColumnIndex("status"));
				entity.position = cs.getInt(cs
						.getColumnIndex("position"));
				entity.totalNum = cs.getInt(cs
						.getColumnIndex("totalNum"));

			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			} finally {
				if (cs != null && !cs.isClosed()) {
					cs.close();
				}
			}
		}
		return entity;
	}

	/**
	 * The query has no ORDER BY, so rows come in whatever order SQLite returns them. If a read
	 * throws, the rows collected before it are returned.
	 */
	public synchronized List<MyBottleEntity> queryAllBottles() {
		List<MyBottleEntity> bottlelist = new ArrayList<MyBottleEntity>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("my_bottle_list", null, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				MyBottleEntity bottleEntity = new MyBottleEntity();
				bottleEntity.bottleId = cursor.getInt(cursor
						.getColumnIndex("bottleId"));
				bottleEntity.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				bottleEntity.position = cursor.getInt(cursor
						.getColumnIndex("position"));
				bottleEntity.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				bottleEntity.totalNum = cursor.getInt(cursor
						.getColumnIndex("totalNum"));
				bottleEntity.bottleTitle = cursor.getString(cursor
						.getColumnIndex("bottleTitle"));
				bottleEntity.lastEditTime = cursor.getString(cursor
						.getColumnIndex("lastEditTime"));

				bottlelist.add(bottleEntity);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return bottlelist;

	}
	
	/**
	 * Pages are 1-based. Example: PageSize 10 and pageNum 2 give start 10 and end 19. The cursor
	 * is moved to position 9, so the first moveToNext lands on row 10, and the loop stops once
	 * index reaches 20. For pageNum 1, moveToPosition(-1) puts the cursor before the first row.
	 */
	public synchronized List<MyBottleEntity> queryBottles(int PageSize, int pageNum) {
		List<MyBottleEntity> bottlelist = new ArrayList<MyBottleEntity>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery("SELECT * FROM my_bottle_list ORDER BY lastEditTime DESC", null);
			int recordNum = cursor.getCount();
			int start = (pageNum - 1) * PageSize;
			int end = PageSize * pageNum - 1;
			int index = start;
			cursor.moveToPosition(start - 1);
			Log.d("channelListDao",
					"startRow：" + start + " endRow：" + end + " recordNum:"
							+ recordNum + " cs position：" + cursor.getPosition());
			Log.i("channelListDao", "getInstallWebappList=>start:" + start
					+ "/end:" + end);
			// With fewer records than start, the page is empty. When recordNum equals start,
			// moveToNext fails at once, so the page is also empty.
			if (recordNum < start) {
				return bottlelist;
			}

			while (cursor.moveToNext()) {
				// index follows the cursor row, so this stops after end and at most PageSize
				// entries are added.
				if (index > end || index < start)
					break;
				MyBottleEntity bottleEntity = new MyBottleEntity();
				bottleEntity.bottleId = cursor.getInt(cursor
						.getColumnIndex("bottleId"));
				bottleEntity.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				bottleEntity.position = cursor.getInt(cursor
						.getColumnIndex("position"));
				bottleEntity.status = cursor.getInt(cursor
						.getColumnIndex("status"));
				bottleEntity.totalNum = cursor.getInt(cursor
						.getColumnIndex("totalNum"));
				bottleEntity.bottleTitle = cursor.getString(cursor
						.getColumnIndex("bottleTitle"));
				bottleEntity.lastEditTime = cursor.getString(cursor
						.getColumnIndex("lastEditTime"));

				bottlelist.add(bottleEntity);
				index++;
			}

		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return bottlelist;
	}

	/**
	 * Deletes every row. true means only that the statement ran without throwing, since execSQL
	 * reports no count.
	 */
	public synchronized boolean clean() {
		Log.d(TAG, "clean MY_BOTTLE_LIST!");

		boolean isSuccessed = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL("delete from my_bottle_list");
			isSuccessed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccessed;
	}

}
