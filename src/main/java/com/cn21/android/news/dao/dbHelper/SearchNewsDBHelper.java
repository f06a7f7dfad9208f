/*
 * Defines the local SQLite database that stores keyword lists and search history, each in its own
 * table. Android's SQLiteOpenHelper calls onCreate when the database file is first created. It
 * calls onUpgrade when the version passed to the constructor is higher than the stored one.
 * onUpgrade drops both tables and then reruns onCreate, so raising DATABASE_VERSION from 1 to 2
 * discards every saved row.
 */
package com.cn21.android.news.dao.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn21.android.news.utils.Log;

/**
 * 描述  搜索新闻相关表的创建
 */
public class SearchNewsDBHelper extends SQLiteOpenHelper {

	/**
	 * Public table names, the same strings used by the CREATE and DROP statements below, so
	 * queries elsewhere can refer to the tables by these constants.
	 */
	public static final String KEY_WORD_LIST = "key_word_list";
	public static final String SEARCH_KEY_HISTORY = "search_key_history";

	//创建关键词保存表语句
	private static final String CREATE_TABLE_KEY_WORD_LIST = 
		"CREATE TABLE " + KEY_WORD_LIST + "("
		+ "_id"  	+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "lastId"				+ " NTEXT, "
		+ "keywords"		+ " NTEXT"
		+ ")";
	
	
	//创建搜索记录表语句
	private static final String CREATE_TABLE_SEARCH_KEY_HISTORY = 
		"CREATE TABLE " + SEARCH_KEY_HISTORY + "("
		+ "keyword"		+ " NTEXT PRIMARY KEY"
		+ ")";

	//删除关键字表
	private static final String DELETE_TABLE_KEY_WORD_LIST = 
		"drop table if exists [" + KEY_WORD_LIST + "];";

	//删除搜索记录表
	private static final String DELETE_TABLE_SEARCH_KEY_HISTORY = 
		"drop table if exists [" + SEARCH_KEY_HISTORY + "];";

	
	//基础数据库版本
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "_search_news.db";

	
	public SearchNewsDBHelper(Context context, String name,	SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public SearchNewsDBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// A failed CREATE is printed and not rethrown, so the log line below runs either way.
		try {
			db.execSQL(CREATE_TABLE_KEY_WORD_LIST);
			db.execSQL(CREATE_TABLE_SEARCH_KEY_HISTORY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("UserActionDBHelper", "create database _search_news.db");
	}

	
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,final int newVersion) {
		try {
			// Both tables are dropped before onCreate runs again, because its CREATE TABLE
			// statements have no IF NOT EXISTS and would fail on a table that already exists.
			db.execSQL(DELETE_TABLE_KEY_WORD_LIST);
			db.execSQL(DELETE_TABLE_SEARCH_KEY_HISTORY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		onCreate(db);
	}
}
