/*
 * Keeps press subscriptions in a separate single-table SQLite file, indexed on listIds. onCreate
 * builds the table and its index, and onUpgrade drops the table and builds it again, so any
 * version change discards every stored subscription.
 */
package com.cn21.android.news.dao.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PressSubscriptionDBHelper extends SQLiteOpenHelper {
	public static final String SUBSCRIPTIONS_TABLE_NAME = "subscriptions";

	public static final String DATABASE_NAME = "PressSubscription.db";
	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_TABLE_SUBSCRIPTION = "CREATE TABLE "
			+ SUBSCRIPTIONS_TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "listIds varchar,summary NTEXT,thumbImgUrl NTEXT,title NTEXT)";

	public PressSubscriptionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public PressSubscriptionDBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The bracketed name uses SQLite identifier quoting and has to match SUBSCRIPTIONS_TABLE_NAME
	 * by hand.
	 */
	private static final String DELETE_TABLE_SUBSCRIPTION = "drop table if exists [subscriptions];";

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_SUBSCRIPTION);
			// IF NOT EXISTS keeps this statement from failing when the index already exists; the
			// index is named subscriptions_id.
			db.execSQL("CREATE INDEX IF NOT EXISTS "
					+ SUBSCRIPTIONS_TABLE_NAME + "_id ON "
					+ SUBSCRIPTIONS_TABLE_NAME + " (listIds)");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL(DELETE_TABLE_SUBSCRIPTION);
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		onCreate(db);

	}
}
