/*
 * Locates and opens the SQLite database that the WebView keeps in the app's private database
 * directory. Construction reads three table names from resources, then calls
 * isWebViewDatabaseExist. That method opens the index file Databases.db, finds the row whose name
 * matches a configured string, and stores the real file path in WVDbPath. openDB opens that path
 * into WVDb, which getDB returns and closeDB closes. If no path is known yet, openDB retries the
 * lookup instead.
 */
package com.cn21.android.news.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;

import java.io.File;

public class WebViewDB extends SingletonBase {
	private SQLiteDatabase app_Db = null;
	private SQLiteDatabase WVDb = null;
	private String WVDbPath = null;
	private Context mcontext = AppApplication.getAppContext();
	public String Table_Name_channelList;
	public String Table_Name_articals;
	public String Table_Name_channelSect;

	protected WebViewDB() {
		super(true);
		initDB();
	}

	public final static WebViewDB getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static WebViewDB instance = new WebViewDB();
	}

	public boolean isWebViewDatabaseExist(Context context) {
		boolean result = false;
		try {
			File openFolder = context.getDir("database", Context.MODE_PRIVATE);
			if (!openFolder.exists()) {
				Log.d("WVDB", "database dir not exists!");
			} else {
				String rs = openFolder.getPath();
				rs = new StringBuilder(rs).append("/Databases.db").toString();
				// Without the index file, WVDbPath keeps its old value and the result stays false.
				if (!new File(rs).exists()) {
					Log.d("WVDB", "database file not exists!");
				} else {
					app_Db = SQLiteDatabase.openDatabase(rs, null,
							SQLiteDatabase.OPEN_READWRITE);
					String[] args = { context.getString(R.string.webView_DB_Name) };
					Cursor cursor = app_Db.rawQuery("select * from Databases where name=?",
							args);

					// No matching row also leaves WVDbPath unchanged and returns false.
					if (cursor.getCount() == 0) {
						Log.d("WVDB", "WVDbPath: null!");
						cursor.close();
						app_Db.close();
					} else {
						cursor.moveToFirst();
						// Example: folder D, origin A and path B give D/A/B.
						rs = new StringBuilder(openFolder.getPath())
								.append("/")
								.append(cursor.getString(cursor.getColumnIndex("origin")))
								.append("/")
								.append(cursor.getString(cursor.getColumnIndex("path"))).toString();
						WVDbPath = rs;

						cursor.close();
						app_Db.close();
						Log.d("WVDB", "WVDbPath:" + rs);
						result = true;
					}

				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			if (app_Db != null) {
				app_Db.close();
			}
		}
		return result;
	}

	private void initDB() {
		Log.i("WVDB", "initDB!");
		Table_Name_channelList = mcontext
				.getString(R.string.webViewDB_newsList_tableName);
		Table_Name_articals = mcontext
				.getString(R.string.webViewDB_newContent_tableName);
		Table_Name_channelSect=mcontext
				.getString(R.string.webViewDB_sectList_tableName);
		isWebViewDatabaseExist(mcontext);

	}

	public SQLiteDatabase getDB() {
		if (openDB()) {
			return WVDb;
		} else {
			return null;
		}

	}

	public boolean openDB() {
		boolean result = false;
		// With no path, this call only retries the lookup and returns false even if the retry
		// succeeds, so the caller must call again to get the database.
		if (WVDbPath == null) {
			Log.d("WVDB", "webview database path is NULL ! try to init again!");
			initDB();
		} else {

			try {
				WVDb = SQLiteDatabase.openDatabase(WVDbPath, null,
						SQLiteDatabase.OPEN_READWRITE);

				if (WVDb.isOpen()) {
					result = true;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				app_Db.close();
			}
		}
		return result;

	}

	public void closeDB() {
		WVDb.close();
	}

}
