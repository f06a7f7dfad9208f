/*
 * Opens the app's SQLite file through the platform helper, which calls onCreate when the file has
 * no schema yet and onUpgrade when the stored version is below the one passed to the constructor.
 * onCreate builds the whole current layout at once: the site table seeded with four rows, plus the
 * friend, user_group and current_group tables. onUpgrade reaches the same tables step by step from
 * an older version. The two paths must stay in step: a table or column added to one needs the
 * matching change in the other, or new installs and upgraded installs end up with different
 * schemas.
 */
package com.cn21.android.news.weibohui.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Schema version given to SQLiteOpenHelper; raising it makes the helper call onUpgrade with
	 * the stored value as oldVersion, so each bump needs a new oldVersion < N block in onUpgrade
	 * and the same change in onCreate.
	 */
	private static final int version = 5;
	private static final String DB_FILE = "ty_weibo.db";
	
	public DatabaseHelper(Context context) {
		super(context, DB_FILE, null, version);
	}

	/**
	 * Runs only for a new database file and writes the version-5 layout directly; the helper then
	 * records version 5, so onUpgrade is not run for this install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		StringBuffer sqlCreate = new StringBuffer();
		sqlCreate.append("create table site (");
		// As an integer primary key this column is the rowid, so SQLite assigns it when an insert
		// leaves it out, as SiteDao.create does.
		sqlCreate.append("id integer primary key,");
		sqlCreate.append("name text,");
		sqlCreate.append("screen_name text,");
		sqlCreate.append("account text,");
		sqlCreate.append("user_id text,");
		sqlCreate.append("is_verified integer,");
		sqlCreate.append("profile_image text,");
		sqlCreate.append("is_bind integer,");
		sqlCreate.append("is_available integer,");
		sqlCreate.append("is_default integer,");
		sqlCreate.append("since_id text,");
		sqlCreate.append("max_id text");
		sqlCreate.append(")");
		Log.d(TAG, sqlCreate.toString());
		db.execSQL(sqlCreate.toString());
		
		// Seeds the fixed site rows with explicit ids 1 to 4. Each starts unbound (is_bind 0),
		// available (is_available 1) and not default, with empty account, user id and paging ids;
		// profile_image is not listed and so stays null. SiteDao looks rows up by the name value,
		// so these names are the keys callers pass in.
		StringBuffer sqlInsertSina = new StringBuffer();
		sqlInsertSina.append("insert into site(id, name, screen_name, account, user_id, ");
		sqlInsertSina.append("is_verified, is_bind, is_available, is_default, since_id, max_id) ");
		sqlInsertSina.append("values(1, 'sina', '新浪', '', '', 0, 0, 1, 0, '', '');");
		Log.d(TAG, sqlInsertSina.toString());
		db.execSQL(sqlInsertSina.toString());
		
		StringBuffer sqlInsertQq = new StringBuffer();
		sqlInsertQq.append("insert into site(id, name, screen_name, account, user_id, ");
		sqlInsertQq.append("is_verified, is_bind, is_available, is_default, since_id, max_id) ");
		sqlInsertQq.append("values(2, 'qq', '腾讯', '', '', 0, 0, 1, 0, '', '');");
		Log.d(TAG, sqlInsertQq.toString());
		db.execSQL(sqlInsertQq.toString());
		
		StringBuffer sqlInsertSohu = new StringBuffer();
		sqlInsertSohu.append("insert into site(id, name, screen_name, account, user_id, ");
		sqlInsertSohu.append("is_verified, is_bind, is_available, is_default, since_id, max_id) ");
		sqlInsertSohu.append("values(3, 'sohu', '搜狐', '', '', 0, 0, 1, 0, '', '');");
		Log.d(TAG, sqlInsertSohu.toString());
		db.execSQL(sqlInsertSohu.toString());
		
		StringBuffer sqlInsertNetease = new StringBuffer();
		sqlInsertNetease.append("insert into site(id, name, screen_name, account, user_id, ");
		sqlInsertNetease.append("is_verified, is_bind, is_available, is_default, since_id, max_id) ");
		sqlInsertNetease.append("values(4, 'netease', '网易', '', '', 0, 0, 1, 0, '', '');");
		Log.d(TAG, sqlInsertNetease.toString());
		db.execSQL(sqlInsertNetease.toString());
		
		// 从数据库版本2开始加入好友表(friend)
		StringBuffer sqlCreateFriend = new StringBuffer();
		sqlCreateFriend.append("create table friend (");
		sqlCreateFriend.append("id integer primary key,");
		sqlCreateFriend.append("user_id text,");
		sqlCreateFriend.append("screen_name text,");
		sqlCreateFriend.append("profile_image text,");
		sqlCreateFriend.append("index_name text,");
		sqlCreateFriend.append("site text");
		sqlCreateFriend.append(")");
		Log.d(TAG, sqlCreateFriend.toString());
		db.execSQL(sqlCreateFriend.toString());
		
		// 从数据库版本3开始加入好友分组表(user_group)
		StringBuffer sqlCreateUserGroup = new StringBuffer();
		sqlCreateUserGroup.append("create table user_group (");
		sqlCreateUserGroup.append("id integer primary key,");
		sqlCreateUserGroup.append("group_id text,");
		sqlCreateUserGroup.append("group_name text,");
		sqlCreateUserGroup.append("site text");
		sqlCreateUserGroup.append(")");
		Log.d(TAG, sqlCreateUserGroup.toString());		
		db.execSQL(sqlCreateUserGroup.toString());
		
		// 从数据库版本5开始加入当前分组表(current_group)
		StringBuffer sqlCreateCurrentGroup = new StringBuffer();
		// Unlike the other tables, current_group has no id column.
		sqlCreateCurrentGroup.append("create table current_group (");
		sqlCreateCurrentGroup.append("group_id text,");
		sqlCreateCurrentGroup.append("group_name text,");
		sqlCreateCurrentGroup.append("site text");
		sqlCreateCurrentGroup.append(")");
		Log.d(TAG, sqlCreateCurrentGroup.toString());		
		db.execSQL(sqlCreateCurrentGroup.toString());
	}

	/**
	 * Each block runs when the stored version is below its number. Example: a database at version
	 * 2 skips the first block and runs the blocks for 3, 4 and 5, adding user_group, the
	 * is_verified column and current_group.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade, oldVersion:" + oldVersion + ", newVersion:" + newVersion);
		StringBuffer sqlCreate;
		// One try covers all steps: an SQLException in one step is printed and the later steps are
		// skipped, and because the exception does not leave this method the helper still records
		// newVersion.
		try {
			// each step applies in turn so older databases receive every later change
			if (oldVersion < 2) {
				sqlCreate = new StringBuffer();
				sqlCreate.append("create table friend (");
				sqlCreate.append("id integer primary key,");
				sqlCreate.append("user_id text,");
				sqlCreate.append("screen_name text,");
				sqlCreate.append("profile_image text,");
				sqlCreate.append("index_name text,");
				sqlCreate.append("site text");
				sqlCreate.append(")");
				Log.d(TAG, sqlCreate.toString());
				db.execSQL(sqlCreate.toString());
			}
			if (oldVersion < 3) {
				sqlCreate = new StringBuffer();
				sqlCreate.append("create table user_group (");
				sqlCreate.append("id integer primary key,");
				sqlCreate.append("group_id text,");
				sqlCreate.append("group_name text,");
				sqlCreate.append("site text");
				sqlCreate.append(")");
				Log.d(TAG, sqlCreate.toString());
				db.execSQL(sqlCreate.toString());
			}
			if (oldVersion < 4) {
				sqlCreate = new StringBuffer();
				// Adds is_verified to an existing site table; rows already present get null in the
				// new column.
				sqlCreate.append("alter table site add is_verified integer");
				Log.d(TAG, sqlCreate.toString());
				db.execSQL(sqlCreate.toString());
				
			}
			if (oldVersion < 5) {
				StringBuffer sqlUpdate = new StringBuffer();
				sqlCreate = new StringBuffer();
				sqlCreate.append("create table current_group (");
				sqlCreate.append("group_id text,");
				sqlCreate.append("group_name text,");
				sqlCreate.append("site text");
				sqlCreate.append(")");
				Log.d(TAG, sqlCreate.toString());
				db.execSQL(sqlCreate.toString());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
