/*
 * Defines the local SQLite database holding one table of user actions, each with an autoincrement
 * id, an action name declared varchar(255) and a free-text message. onCreate builds the table on
 * first open. onUpgrade is called when the version passed in exceeds the stored one; it drops the
 * table and reruns onCreate, losing stored actions.
 */
package com.cn21.android.news.dao.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn21.android.news.utils.Log;

public class UserActionDBHelper extends SQLiteOpenHelper {

	public static final String ACTION_TABLE_NAME = "user_action";

	// 创建用户行为表语句
	private static final String CREATE_TABLE_ACTION = "CREATE TABLE "
			+ ACTION_TABLE_NAME + "(" + "_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "ACTION"
			+ " varchar(255)," + "ACTION_MSG" + " NTEXT" + ")";

	// 删除用户行为表
	private static final String DELETE_TABLE_ACTION = "drop table if exists ["
			+ ACTION_TABLE_NAME + "];";

	// 基础数据库版本
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "_user_report.db";

	public UserActionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public UserActionDBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("UserActionDBHelper", "create database ecloud_user_action.db");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		try {
			// Dropping first lets onCreate's plain CREATE TABLE succeed; a failed drop is only
			// printed, and onCreate still runs.
			db.execSQL(DELETE_TABLE_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		onCreate(db);
	}
}
