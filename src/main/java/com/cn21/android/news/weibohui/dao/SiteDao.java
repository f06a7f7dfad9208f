/*
 * Reads and writes rows of the site table created by DatabaseHelper and keeps a process-wide cache
 * of Site objects keyed by the name column. Writers open the writable database, change rows, then
 * put or remove cache entries by name, and every method that opens the database closes it in its
 * finally block. get serves from the cache and falls back to getByName on a miss; getList reads
 * names in id order and resolves each through get, so list results reuse cached objects. The db
 * field is reassigned on every call, so the methods that use it synchronize on the instance.
 */
package com.cn21.android.news.weibohui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn21.android.news.weibohui.model.Site;
import com.cn21.android.news.weibohui.utils.SimpleCache;

import java.util.ArrayList;
import java.util.List;

public class SiteDao {
	private final String TAG = SiteDao.class.getSimpleName();
	private DatabaseHelper dbHelper;
	/**
	 * Handle reassigned by each method and closed before that method returns.
	 */
	private SQLiteDatabase db;
	private String TABLE = "site";
	/**
	 * Static, so every SiteDao instance shares the same entries, keyed by the name column.
	 */
	private static final SimpleCache<String, Site> mCache = new SimpleCache<String, Site>();
	public SiteDao(Context context) {
		Log.i(TAG, "SiteDao()");
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Drops the cache entry for every name now in the table, so the next get reloads each one from
	 * the database. It takes the database the caller already holds open and neither opens nor
	 * closes it.
	 */
	private void evictAll(SQLiteDatabase database) {
		Cursor cursor = database.query(TABLE, new String[] { "name" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			mCache.remove(cursor.getString(0));
		}
		cursor.close();
	}

	public long create(Site site) {
		synchronized (this) {
			Log.d(TAG, "-----------------------------");
			Log.i(TAG, "create()");
			long rowId = -1;
			ContentValues cv = new ContentValues();
			cv.put("name", site.getName());
			cv.put("screen_name", site.getScreenName());
			cv.put("account", site.getAccount());
			cv.put("user_id", site.getUserId());
			cv.put("is_verified", site.isVerified());
			cv.put("profile_image", site.getProfileImage());
			cv.put("is_bind", site.isBind());
			cv.put("is_available", site.isAvailable());
			cv.put("is_default", site.isDefault());
			cv.put("since_id", site.getSinceId());
			cv.put("max_id", site.getMaxId());
			db = dbHelper.getWritableDatabase();
			try {
				// insert returns the new rowid or -1 on failure; since id is the integer primary
				// key and is not in cv, the rowid becomes the id, which is copied into site before
				// the object is cached under its name.
				rowId = db.insert(TABLE, null, cv);
				if (rowId != -1) {
					synchronized (this) {
						site.setId(rowId);
						mCache.put(site.getName(), site);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			Log.d(TAG, "RowId:" + rowId);
			return rowId;
			
		}
	}

	/**
	 * Writes every column except name and screen_name to the row whose id equals site.getId(), so
	 * the site must already carry a stored id. Returns false only when the update throws, since
	 * rowId stays -1 only then; an id matching no row gives rowId 0 and true.
	 */
	public boolean modify(Site site) {
		synchronized (this) {
			Log.d(TAG, "-----------------------------");
			Log.i(TAG, "modify()");
			long rowId = -1;
			db = dbHelper.getWritableDatabase();
			try {
				// Makes this site the only default: every row is cleared first and all cached
				// sites are evicted because their cached default flags no longer match; the update
				// below then writes 1 to this row.
				if (site.isDefault() == 1) {
					db.execSQL("update " + TABLE + " set is_default=0");
					evictAll(db);
				}
				ContentValues cv = new ContentValues();
				cv.put("account", site.getAccount());
				cv.put("user_id", site.getUserId());
				cv.put("is_verified", site.isVerified());
				cv.put("profile_image", site.getProfileImage());
				cv.put("is_bind", site.isBind());
				cv.put("is_available", site.isAvailable());
				cv.put("is_default", site.isDefault());
				cv.put("since_id", site.getSinceId());
				cv.put("max_id", site.getMaxId());
				Log.d(TAG, "id:" + site.getId() + ", account:" + site.getAccount());
				rowId = db.update(TABLE, cv, "id=?", new String[] { String.valueOf(site.getId()) });
				if (rowId > 0) {
					synchronized (this) {
						// Caches the caller's own object, so later get calls for this name return
						// this instance.
						mCache.put(site.getName(), site);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			if (rowId != -1) {
				return true;
			} else {
				return false;
			}		
		}
	}
	
	/**
	 * Keeps the row and resets its account fields to the unbound state while marking it available;
	 * id, name and screen_name stay, so the site can be bound again. Returns true in every case,
	 * including no matching row or an exception.
	 */
	public boolean remove(Site site) {
		synchronized (this) {
			Log.d(TAG, "-----------------------------");
			Log.i(TAG, "remove()");
			db = dbHelper.getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
                cv.put("account", "");
                cv.put("user_id", "");
                cv.put("is_verified", 0);
                cv.put("profile_image", "");
                cv.put("is_bind", 0);
                cv.put("is_available", 1);
                cv.put("is_default", 0);
                cv.put("since_id", "");
                cv.put("max_id", "");
                int rowId = db.update(TABLE, cv, "id=?", new String[] { String.valueOf(site.getId()) });
                Log.d(TAG, "name:" + site.getName() + ", ret=" + rowId);
                if (rowId > 0) {
                	synchronized (this) {
                		mCache.remove(site.getName());
                	}
                }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return true;
		}		
	}

	/**
	 * Cache lookup by name; on a miss the builder loads the row through getByName, which yields
	 * null when no row has that name.
	 */
	public Site get(String name) {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "get()");
		Site site = mCache.get(name, new SimpleCache.ValueBuilder<String, Site>() {
			@Override
			public Site build(String key) {
				Log.d(TAG, "build(" + key + ")");
				Site site = getByName(key);
				return site;
			}
		});
		return site;
	}
	
	/**
	 * Always reads the database and never the cache; returns null when no row has this name or the
	 * query fails.
	 */
	public synchronized Site getByName(String name) {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "getByName()");
		Log.d(TAG, "name:" + name);
		Site site = null;
		db = dbHelper.getReadableDatabase();
		try {
			// This order fixes the cursor indexes read below, for example is_verified at index 11;
			// adding or moving a column means changing each matching getX(n) call.
			String[] columns = { "id", "name", "screen_name", "account", "user_id", "is_bind", "is_available", "is_default",
					"profile_image", "since_id", "max_id", "is_verified" };
			String[] selectArgs = { name };
			Cursor cursor = db.query(true, TABLE, columns, "name=?", selectArgs, null, null, null, null);
			// Runs at most once because of the break, so only the first matching row is read.
			while (cursor.moveToFirst()) {
				site = new Site();
				site.setId(cursor.getLong(0));
				site.setName(cursor.getString(1));
				site.setScreenName(cursor.getString(2));
				site.setAccount(cursor.getString(3));
				site.setUserId(cursor.getString(4));
				site.setBind(cursor.getInt(5));
				site.setAvailable(cursor.getInt(6));
				site.setDefault(cursor.getInt(7));
				site.setProfileImage(cursor.getString(8));
				site.setSinceId(cursor.getString(9));
				site.setMaxId(cursor.getString(10));
				site.setVerified(cursor.getInt(11));
				Log.d(TAG, "id:" + site.getId());
				Log.d(TAG, "name:" + site.getName());
				Log.d(TAG, "account:" + site.getAccount());
				Log.d(TAG, "userId:" + site.getUserId());
				Log.d(TAG, "isBind:" + site.isBind());
				Log.d(TAG, "isAvailable:" + site.isAvailable());
				Log.d(TAG, "isDefault:" + site.isDefault());
				Log.d(TAG, "profileImage:" + site.getProfileImage());
				Log.d(TAG, "since_id:" + site.getSinceId());
				Log.d(TAG, "max_id:" + site.getMaxId());
				Log.d(TAG, "isVerified:"+site.isVerified());
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return site;
	}

	/**
	 * Returns the first site in ascending id order whose isDefault is 1, or null if none; it goes
	 * through getList, so the objects come from the cache where present.
	 */
	public Site getByDefault() {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "getByDefault()");
		Site site = null;
		List<Site> sites = getList();
		for (Site bean : sites) {
			if (bean != null && bean.isDefault() == 1) {
				site = bean;
				break;
			}
		}
		return site;
	}

	/**
	 * Same scan as getByDefault but on the bind flag: the first bound site in id order, or null.
	 */
	public Site getByBind() {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "getByBind()");
		Site site = null;
		List<Site> sites = getList();
		for (Site bean : sites) {
			if (bean != null && bean.isBind() == 1) {
				site = bean;
				break;
			}
		}
		return site;
	}

	/**
	 * Reads only distinct names in ascending id order and resolves each through get, which may
	 * call getByName on this instance; the lock is reentrant, so that nested call does not block.
	 */
	public synchronized ArrayList<Site> getList() {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "getList()");
		ArrayList<Site> siteList = new ArrayList<Site>();
		db = dbHelper.getReadableDatabase();
		try {
			String[] columns = { "name" };
			String order = "id asc";
			Site site = null;
			Cursor cursor = db.query(true, TABLE, columns, null, null, null, null, order, null);
			while (cursor.moveToNext()) {
				site = get(cursor.getString(0));
				siteList.add(site);
				Log.d(TAG, "id:" + site.getId());
				Log.d(TAG, "name:" + site.getName());
				Log.d(TAG, "account:" + site.getAccount());
				Log.d(TAG, "userId:" + site.getUserId());
				Log.d(TAG, "isBind:" + site.isBind());
				Log.d(TAG, "isAvailable:" + site.isAvailable());
				Log.d(TAG, "isDefault:" + site.isDefault());
				Log.d(TAG, "profileImage:" + site.getProfileImage());
				Log.d(TAG, "since_id:" + site.getSinceId());
				Log.d(TAG, "max_id:" + site.getMaxId());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return siteList;
	}
	
	/**
	 * Unlike remove, this clears every row with id above 0 and also sets is_available to 0, then
	 * evicts all names so later get calls read the reset rows. Returns false only when the update
	 * throws.
	 */
	public synchronized boolean resetAllSites() {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "resetAllSites()");
		long rowId = -1;
		db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("account", "");
			cv.put("user_id", "");
			cv.put("is_verified", 0);
			cv.put("profile_image", "");
			cv.put("is_bind", 0);
			cv.put("is_available", 0);
			cv.put("is_default", 0);
			cv.put("since_id", "");
			cv.put("max_id", "");
			rowId = db.update(TABLE, cv, "id>0", null);
			evictAll(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		if (rowId != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches by name rather than id and writes only max_id; the cached Site for that name is not
	 * touched here.
	 */
	public synchronized boolean modifyMaxId(Site site) {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "modifyMaxId()");
		long rowId = -1;
		db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("max_id", site.getMaxId());
			rowId = db.update(TABLE, cv, "name=?", new String[] { site.getName() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		if (rowId != -1) {
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * Reports whether at least one site row has is_bind equal to 1, reading only. Returns false
	 * when none match or the query fails.
	 */
	public synchronized boolean bindAccount() {
		Log.d(TAG, "-----------------------------");
		Log.i(TAG, "bindAccount()");
		boolean bind = false;
		db = dbHelper.getReadableDatabase();
		try {
			String[] columns = { "id" };
			Cursor cursor = db.query(true, TABLE, columns, "is_bind=1", null, null, null, null, null);
			while (cursor.moveToFirst()) {
				bind = true;
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return bind;
	}

}
