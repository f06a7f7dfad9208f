/*
 * Defines the SQLite schema of the news app's main database. The four-argument constructor does
 * three things: it reads every table name from string resources, it records the database name and
 * version in static fields, and it leaves the schema work to onCreate and onUpgrade. onCreate
 * builds the current layout from the createTableByVersion helpers plus inline statements.
 * onUpgrade first runs a switch on the old version that creates the tables added up to version 5.
 * It then runs the stages for versions below 7, 8, 9 and 10 in ascending order, so a version-1
 * file passes through every stage. Dropped tables lose their rows.
 */
package com.cn21.android.news.dao.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.Log;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Static, so the most recent four-argument construction in the process fixes the name and
	 * version that the one-argument constructor passes on.
	 */
	private static String datebaseName = null;
	private static int dbVersion = 0;

	/**
	 * Public so callers can read the log table name; only the four-argument constructor assigns
	 * it.
	 */
	public String Table_Name_log;// logTable
	public String Table_Name_CloundappInfo;
	public String Table_Name_cacheImage;
	/**
	 * Resolved from a string resource; like every other table-name field, it stays null in
	 * instances built with the one-argument constructor.
	 */
	private String webappInfoTableNameString = null;
	private String recommendWebappInfoTableNameString = null;

	/**
	 * @description:channel表--要闻，视频，图片等的显示表格
	 */
	private String Table_Name_ChannelList;

	private String Table_Name_Collect_new;

	private String Table_Name_Nav_Column;

	private String Table_Name_Hot_Search_Tags; // 热搜关键字
	private String table_Name_Publish_list; // //导读发布列表，有未读功能
	private String Table_Name_User_Comment_list;// 用户的评论列表
	private String Table_Name_Complanints;

	private String Table_Name_FocusList;

	private String Table_Name_DisplayPicList;

	private String Table_Name_TaskInfoList;

	private String Table_Name_Subscribe_new;
	
	/**
	 * Table of personal recommendation events, first created at schema version 10 together with
	 * the reply list table.
	 */
	private String Table_Name_Personal_Rec_Event;
	
	private String Table_Name_Reply_me_List;

	/**
	 * 使用上一次构造时记录的数据库名称和版本
	 * @param m_context
	 */
	public DBHelper(Context m_context) {

		// SQLiteOpenHelper rejects a version below 1, so the four-argument constructor must have
		// run earlier in the process; this constructor also leaves every table-name field null.
		super(m_context, datebaseName, null, dbVersion);

	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The factory argument is not forwarded; null is passed, so cursors come from the default
		// factory.
		super(context, name, null, version);
		Log.d("DBHelper",
				"DBHelper ()");
		// Recorded for later one-argument constructions; a later call with other values changes
		// what every future instance opens.
		datebaseName = name;
		dbVersion = version;
		// Table names are read from resources, so the SQL below builds whatever name the resource
		// holds; changing one without a version bump leaves existing files with tables under the
		// old name.
		Table_Name_log = context
				.getString(R.string.SQLITE_TABLE_NAME_LOGER);
		webappInfoTableNameString = context
				.getString(R.string.SQLITE_TABLE_NAME_WEBAPP_INFO);
		recommendWebappInfoTableNameString = context
				.getString(R.string.SQLITE_TABLE_NAME_RECOMMEND_WI);
		Table_Name_ChannelList = context
				.getString(R.string.SQLITE_TABLE_NAME_CHANNEL_LIST);
		Table_Name_Collect_new = context
				.getString(R.string.SQLITE_TABLE_NAME_COLLECT_ARTICAL);
		Table_Name_Nav_Column = context
				.getString(R.string.SQLITE_TABLE_NAME_NAV_COLUMN);
		Table_Name_Hot_Search_Tags = context
				.getString(R.string.SQLITE_TABLE_NAME_HOT_SEARCH_TAGS);
		table_Name_Publish_list = context
				.getString(R.string.SQLITE_TABLE_NAME_PUBLISH_LIST);
		Table_Name_User_Comment_list = context
				.getString(R.string.SQLITE_TABLE_NAME_USER_COMMENT);
		Table_Name_Complanints = context
				.getString(R.string.SQLITE_TABLE_NAME_COMPLANINTS);
		Table_Name_FocusList = context
				.getString(R.string.SQLITE_TABLE_NAME_FOCUSLIST);
		Table_Name_DisplayPicList = context
				.getString(R.string.SQLITE_TABLE_NAME_DISPLAY_PIC_LIST);
		Table_Name_TaskInfoList = context
				.getString(R.string.SQLITE_TABLE_NAME_TASK_INFO_LIST);
		Table_Name_Subscribe_new = context
				.getString(R.string.SQLITE_TABLE_NAME_SUBSCRIBE_PRESS);
		Table_Name_Personal_Rec_Event = context
				.getString(R.string.SQLITE_TABLE_NAME_PERSONAL_REC_EVENT);
		Table_Name_Reply_me_List = context
				.getString(R.string.SQLITE_TABLE_NAME_REPLY_ME_LIST);
	}

	/**
	 * SQLiteOpenHelper calls this only for a file that has no version yet; when it returns
	 * normally, the helper stamps the file with the constructor's version.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DBHelper", "DBHelper on create! db is read only:"
				+ db.isReadOnly());
		// create the db
		// channelListTable
		try {
			// Statements run in sequence inside one try, so a failure in any of them skips every
			// later one and the catch only logs it.
			createTableByVersion2(db);

			// Same columns that upgradeTableByVersion10 builds, but here tags comes before
			// summary; lookups by column name are unaffected by the order.
			String createChannelListNewsTableSQL = "CREATE TABLE "
					+ Table_Name_ChannelList
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId NTEXT , articleUrl NTEXT, articleType NTEXT , publishTime NTEXT, "
					+ "regionId NTEXT, columnId NTEXT, sourceId NTEXT, thumbImgUrl NTEXT, "
					+ "title NTEXT, topTime NTEXT, isHot NTEXT, isRecommend NTEXT, isSpecial NTEXT, reviewNum NTEXT, sourceName NTEXT, showBigPic NTEXT, "
					+ "shareArticleUrl NTEXT, shareImgUrl NTEXT, columnName NTEXT, weight NTEXT"
					+ ", displayType INTEGER, thumbImgUrlList NTEXT, tags NTEXT, summary NTEXT)";
			
			db.execSQL(createChannelListNewsTableSQL);

			// Hot-search keyword table, with the same columns as in createTableByVersion3.
			String createHotWordTableSQL = "CREATE TABLE " + Table_Name_Hot_Search_Tags
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title NTEXT, isHot NTEXT, articleUrl NTEXT)";
			db.execSQL(createHotWordTableSQL);

			String createUserCommentTableSQL = "CREATE TABLE "
					+ Table_Name_User_Comment_list
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, contentId NTEXT, contentTitle NTEXT, "
					+ "createTime NTEXT, reviewContent NTEXT, reviewNum NTEXT, sourceName NTEXT, token NTEXT, shareArticleUrl NTEXT, shareImgUrl NTEXT, articleType NTEXT, articleUrl NTEXT)";
			db.execSQL(createUserCommentTableSQL);

			// Same complaint schema as createTableByVersion4, written inline here.
			String createComplanintsTableSQL = "CREATE TABLE "
					+ Table_Name_Complanints
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id NTEXT, cid NTEXT, title NTEXT, topic NTEXT, desc NTEXT, ctime NTEXT, "
					+ "username NTEXT, " + "replynum NTEXT, picture NTEXT, shuqiu NTEXT, merchantname NTEXT, postadd NTEXT, contactperson NTEXT, wbusername NTEXT, good NTEXT, bad NTEXT, url NTEXT)";
			db.execSQL(createComplanintsTableSQL);

			// The versioned helpers add the tables introduced at versions 5, 7, 8 and 10, so a
			// fresh file ends up with the same set of tables as one brought forward by onUpgrade.
			createTableByVersion5(db);


			 createTableByVersion7(db);


			 createTableByVersion8(db);
	
			 createTableByVersion10(db);

		} catch (Exception e) {

			// The exception is logged, not rethrown, so SQLiteOpenHelper still completes the open
			// and records the new version.
			Log.d("DBHelper",
					"DBHelper on Create Exception!!! msg:" + e.getMessage());
		}
		Log.d("DBHelper", "create tables finish! now close the database!");
	}
	
	
	/**
	 * Navigation-column table, which has leftColumnId where the createTableByVersion3 layout does
	 * not. It uses a plain CREATE TABLE, so onUpgrade drops the old table before calling this.
	 */
	private void createTableByVersion7(SQLiteDatabase db) {
		// 频道导航表
		String createNavColumnTableSQL = "CREATE TABLE "
				+ Table_Name_Nav_Column
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title NTEXT, columnId NTEXT , articleType NTEXT , leftColumnId NTEXT, iconUrl NTEXT)";
		db.execSQL(createNavColumnTableSQL);
	}

	/**
	 * Drops each of the five tables with IF EXISTS and then recreates it, so this works whether or
	 * not an older file had the table; all their rows are lost. The schemas repeat those in
	 * createTableByVersion8, so a change to one needs the same change in the other for fresh and
	 * upgraded files to agree.
	 */
	private void upgradeTableByVersion8(SQLiteDatabase db) {
		Log.d("dbhelper", "upgradeTableByVersion8");
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_FocusList);
		String createFocusListTableSQL = "CREATE TABLE "
				+ Table_Name_FocusList
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleUrl NTEXT, thumbImgUrl NTEXT, articleType NTEXT, title NTEXT, regionIds NTEXT)";
		db.execSQL(createFocusListTableSQL);
		
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_TaskInfoList);
		createTaskListTable(db);
		
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_Subscribe_new);
		createSubscribeTable(db);
		
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_Collect_new);
		String createCollectArticalTableSQL = "CREATE TABLE "
				+ Table_Name_Collect_new
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, favId INTEGER, articleId NTEXT, articleUrl NTEXT , "
				+ "thumbImgUrl NTEXT, title NTEXT, reviewNum NTEXT, sourceName NTEXT, deviceId NTEXT, articleType NTEXT, userId NTEXT)";
		db.execSQL(createCollectArticalTableSQL);
		
		db.execSQL("DROP TABLE IF EXISTS " + table_Name_Publish_list);
		String createPublishListTableSQL = "CREATE TABLE "
				+ table_Name_Publish_list + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId NTEXT, thumbImgUrl NTEXT, "
				+ "title NTEXT, version NTEXT, publishTime NTEXT, shareArticleUrl NTEXT, shareImgUrl NTEXT, articleUrl NTEXT, isRead INTEGER)";
		db.execSQL(createPublishListTableSQL);
	}

	/**
	 * Rebuilds the channel table with displayType and thumbImgUrlList and discards its rows. Any
	 * old version below 9 is also below 10, so upgradeTableByVersion10 always runs next and
	 * rebuilds this table again.
	 */
	private void upgradeTableByVersion9(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_ChannelList);
		String createChannelListNewsTableSQL = "CREATE TABLE "
				+ Table_Name_ChannelList
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId NTEXT , articleUrl NTEXT, articleType NTEXT , publishTime NTEXT, "
				+ "regionId NTEXT, columnId NTEXT, sourceId NTEXT, thumbImgUrl NTEXT, "
				+ "title NTEXT, topTime NTEXT, isHot NTEXT, isRecommend NTEXT, isSpecial NTEXT, reviewNum NTEXT, sourceName NTEXT, showBigPic NTEXT, "
				+ "shareArticleUrl NTEXT, shareImgUrl NTEXT, columnName NTEXT, weight NTEXT"
				+ ", displayType INTEGER, thumbImgUrlList NTEXT, summary NTEXT)";
		db.execSQL(createChannelListNewsTableSQL);
	}

	/**
	 * Each table is dropped before being recreated, which discards its rows. The new channel
	 * layout adds tags after summary.
	 */
	private void upgradeTableByVersion10(SQLiteDatabase db) {
		//channel表增加了一个HASTAG字段
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_ChannelList);
		String createChannelListNewsTableSQL = "CREATE TABLE "
				+ Table_Name_ChannelList
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId NTEXT , articleUrl NTEXT, articleType NTEXT , publishTime NTEXT, "
				+ "regionId NTEXT, columnId NTEXT, sourceId NTEXT, thumbImgUrl NTEXT, "
				+ "title NTEXT, topTime NTEXT, isHot NTEXT, isRecommend NTEXT, isSpecial NTEXT, reviewNum NTEXT, sourceName NTEXT, showBigPic NTEXT, "
				+ "shareArticleUrl NTEXT, shareImgUrl NTEXT, columnName NTEXT, weight NTEXT"
				+ ", displayType INTEGER, thumbImgUrlList NTEXT, summary NTEXT, tags NTEXT)";
		db.execSQL(createChannelListNewsTableSQL);
		
		// Both tables are dropped so that the plain CREATE TABLE statements in
		// createTableByVersion10 cannot fail on an existing table.
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_Personal_Rec_Event);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_Reply_me_List);
		createTableByVersion10(db);
	}

	
	/**
	 * Uses plain CREATE TABLE, so it is meant for the empty file in onCreate; onUpgrade goes
	 * through upgradeTableByVersion8 instead.
	 */
	private void createTableByVersion8(SQLiteDatabase db) {
		Log.d("dbhelper", "createTableByVersion8");
		String createFocusListTableSQL = "CREATE TABLE " + Table_Name_FocusList
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleUrl NTEXT, thumbImgUrl NTEXT, articleType NTEXT, title NTEXT, regionIds NTEXT)";
		db.execSQL(createFocusListTableSQL);

		createTaskListTable(db);

		String createCollectArticalTableSQL = "CREATE TABLE "
				+ Table_Name_Collect_new
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, favId INTEGER, articleId NTEXT, articleUrl NTEXT , "
				+ "thumbImgUrl NTEXT, title NTEXT, reviewNum NTEXT, sourceName NTEXT, deviceId NTEXT, articleType NTEXT, userId NTEXT)";
		db.execSQL(createCollectArticalTableSQL);

		createSubscribeTable(db);

		String createPublishListTableSQL = "CREATE TABLE "
				+ table_Name_Publish_list
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId NTEXT, thumbImgUrl NTEXT, "
				+ "title NTEXT, version NTEXT, publishTime NTEXT, shareArticleUrl NTEXT, shareImgUrl NTEXT, articleUrl NTEXT, isRead INTEGER)";
		db.execSQL(createPublishListTableSQL);
	}

	/**
	 * Shared by createTableByVersion8 and upgradeTableByVersion8, so the subscription schema is
	 * written once; a caller working on an existing file must drop the table first.
	 */
	private void createSubscribeTable(SQLiteDatabase db) {
		String createSubscribeTableSQL = "CREATE TABLE "
				+ Table_Name_Subscribe_new
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, listIds INTEGER, summary NTEXT, thumbImgUrl NTEXT , "
				+ "title NTEXT, subscribeId INTEGER, parentId INTEGER, deviceId NTEXT, pressId INTEGER, isDel INTEGER, userId NTEXT)";
		db.execSQL(createSubscribeTableSQL);
	}

	/**
	 * One row holds the unprefixed task columns and the user_-prefixed columns side by side. Both
	 * version-8 paths share this helper.
	 */
	private void createTaskListTable(SQLiteDatabase db) {
		String createTaskListTableSQL = "CREATE TABLE "
				+ Table_Name_TaskInfoList
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, aboutLink NTEXT, actionCode NTEXT, actionId INTEGER, "
				+ "appId INTEGER, credit INTEGER, displayType INTEGER,"
				+ " endTime NTEXT, giftNum INTEGER, guideLink NTEXT, id INTEGER"
				+ ", modifyTime NTEXT, orderNum INTEGER, scoreRuleIds NTEXT,"
				+ " startTime NTEXT, status INTEGER, taskMemo NTEXT, taskName NTEXT, "
				+ "taskNum INTEGER, taskPicLink NTEXT, taskType INTEGER,"
				+ " user_appId INTEGER, user_createTime NTEXT, user_creditTypeId INTEGER,"
				+ " user_currentCredit INTEGER, user_currentGiftNum INTEGER, user_finishNum INTEGER,"
				+ " user_giftId INTEGER, user_id INTEGER, user_modifyTime NTEXT,"
				+ " user_status INTEGER, user_taskId INTEGER, user_taskName NTEXT,"
				+ " user_totalCredit INTEGER, user_totalGiftNum INTEGER,"
				+ " user_userId NTEXT, user_expireTime NTEXT)";

		db.execSQL(createTaskListTableSQL);
	}

	/**
	 * Display-picture table; called from onCreate and from every switch case in onUpgrade for old
	 * versions 1 to 4.
	 */
	private void createTableByVersion5(SQLiteDatabase db) {
		Log.d("dbhelper", "createTableByVersion5");
		// 评论板块焦点图（图片展示）部分数据表
		String createDisplayPicTableSQL = "CREATE TABLE "
				+ Table_Name_DisplayPicList
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id NTEXT, articleId NTEXT, pictureMemo NTEXT, pictureUrl NTEXT, createTime NTEXT, pictureTitle NTEXT)";
		db.execSQL(createDisplayPicTableSQL);
	}

	/**
	 * These three tables use ID INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns the
	 * current largest ID plus one; after the row with ID 5 of 5 is deleted, the next insert gets 5
	 * again.
	 */
	private void createTableByVersion2(SQLiteDatabase db) {
		String createLogTableSQL = "CREATE TABLE "
				+ Table_Name_log
				+ " (ID INTEGER PRIMARY KEY,WEBAPP_ID TEXT,WEBAPP_VERSION_CODE TEXT,ACTION_CODE TEXT,"
				+ "MSG TEXT)";// Table_logTable
		db.execSQL(createLogTableSQL);

		String creatWebappInfoTableSQL = "CREATE TABLE "
				+ webappInfoTableNameString
				+ " (ID INTEGER PRIMARY KEY,"
				+ "WEBAPP_NAME TEXT,"
				+ "WEBAPP_DISPLAY_NAME TEXT,"
				+ "WEBAPP_ID TEXT,"
				+ "WEBAPP_VERSION_CODE TEXT," // versionCode
				+ "WEBAPP_VERSION_NAME TEXT," // versionName
				+ "WEBAPP_URL TEXT,"
				+ "WEBAPP_INTRO_TEXT TEXT,"
				+ "WEBAPP_ICON_URL TEXT," // iconUrl
				+ "WEBAPP_ICON_PATH TEXT," // iconPath
				+ "WEBAPP_RESERVE INTEGER,"
				+ "WEBAPP_TYPE INTEGER,"
				+ "WEBAPP_UPDATE_STATUS INTEGER,"
				+ "WEBAPP_UPDATE_LOCAL_PATH TEXT,"
				+ "WEBAPP_UPDATE_MODE INTEGER,"
				+ "WEBAPP_UPDATE_NEW_VERSION TEXT,"
				+ "WEBAPP_UPDATE_NEW_VERSIONNAME TEXT,"
				+ "WEBAPP_STATUS INTEGER" + ")";// Table_Name_WebappInfo

		db.execSQL(creatWebappInfoTableSQL);

		// Repeats the webapp-info columns without the five WEBAPP_UPDATE ones and adds
		// RECOMMEND_TYPE and RECOMMEND_WEIGHT.
		String createRecommendWebappInfoTableSQL = "CREATE TABLE  "
				+ recommendWebappInfoTableNameString + " (ID INTEGER PRIMARY KEY,"
				+ "WEBAPP_NAME TEXT,"
				+ "RECOMMEND_TYPE TEXT,"
				+ "RECOMMEND_WEIGHT INTEGER,"
				+ "WEBAPP_DISPLAY_NAME TEXT,"
				+ "WEBAPP_ID TEXT,"
				+ "WEBAPP_VERSION_CODE TEXT," // versionCode
				+ "WEBAPP_VERSION_NAME TEXT," // versionName
				+ "WEBAPP_URL TEXT,"
				+ "WEBAPP_INTRO_TEXT TEXT,"
				+ "WEBAPP_ICON_URL TEXT," // iconUrl
				+ "WEBAPP_ICON_PATH TEXT," // iconPath
				+ "WEBAPP_RESERVE INTEGER,"
				+ "WEBAPP_TYPE INTEGER," + "WEBAPP_STATUS INTEGER)";

		db.execSQL(createRecommendWebappInfoTableSQL);
	}

	/**
	 * Plain CREATE TABLE for both tables: onCreate runs it on an empty file, and
	 * upgradeTableByVersion10 drops both tables beforehand.
	 */
	private void createTableByVersion10(SQLiteDatabase db) {
		Log.d("DBHelper", "createTableByVersion10");
		String createPersonalRecEventTableSQL = "CREATE TABLE "
					+ Table_Name_Personal_Rec_Event
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,eventCode NTEXT,time NTEXT,tags NTEXT,types NTEXT)";
		db.execSQL(createPersonalRecEventTableSQL);
		// TableReplyMe
		// 评论消息数据表
		String createReplyMeListTableSQL = "CREATE TABLE "
					+ Table_Name_Reply_me_List
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ",userIconUrl NTEXT"
					+ ",userNickName NTEXT"
					+ ",userLocation NTEXT"
					+ ",createTime NTEXT"
					+ ",reviewContent NTEXT"
					+ ",supportNum NTEXT"
					+ ",againstNum NTEXT"
					+ ",reviewId NTEXT"
					+ ",parentReviewContent NTEXT" // 原文
					+ ",parentUserNickName NTEXT"
					+ ",isRead INTEGER"
					+ ",contentTitle NTEXT"
					+ ",contentUrl NTEXT"
					+ ")";
		db.execSQL(createReplyMeListTableSQL);
	}

	/**
	 * Runs when the stored version is below the constructor's. For example, a file at version 3
	 * runs createTableByVersion4 and createTableByVersion5 in the switch and then all four stages
	 * below; a file at version 8 only runs the version-9 and version-10 stages.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DBHelper", "DBHelper on on Upgrade! oldVersion："
				+ oldVersion + "/newVersion:" + newVersion);
		// 旧版本补建缺失的表，其后按版本号依次升级
		switch (oldVersion) {
		case 1:
			// The version-1 tables are dropped before createTableByVersion2 recreates them, so
			// their rows are lost.
			db.execSQL("DROP TABLE IF EXISTS " + Table_Name_log);
			db.execSQL("DROP TABLE IF EXISTS " + Table_Name_CloundappInfo);
			db.execSQL("DROP TABLE IF EXISTS " + Table_Name_cacheImage);
			db.execSQL("DROP TABLE IF EXISTS " + webappInfoTableNameString);
			db.execSQL("DROP TABLE IF EXISTS "
					+ recommendWebappInfoTableNameString);

			createTableByVersion2(db);
			createTableByVersion3(db);
			createTableByVersion4(db);
			createTableByVersion5(db);

			break;
		
		case 2:
			try {
				// A version-2 file already has the log and webapp tables, so creation starts at
				// version 3; within the try, a failing CREATE skips the helpers after it.
				createTableByVersion3(db);
				createTableByVersion4(db);
				createTableByVersion5(db);
				
			} catch (Exception es) {
				es.printStackTrace();
			}
			break;
		case 3:
			try {
				createTableByVersion4(db);
				createTableByVersion5(db);
				
			} catch (Exception es) {
				es.printStackTrace();
			}
			break;
		case 4:
			try {
				createTableByVersion5(db);
				
			} catch (Exception es) {
				es.printStackTrace();
			}
			break;
		default:
			break;
		}

		// Any file older than 7 already has a navigation table without leftColumnId from
		// createTableByVersion3, and createTableByVersion7 would fail on it without this drop.
		if (oldVersion < 7) {
			db.execSQL("DROP TABLE IF EXISTS " + Table_Name_Nav_Column);
			createTableByVersion7(db);
		}
		
		// Each stage is its own if, not an else-if, so an old file runs every later stage in
		// order; a new schema version needs another check of this form after the last one.
		if (oldVersion < 8) {
			upgradeTableByVersion8(db);
		}
		
		if (oldVersion < 9) {
			upgradeTableByVersion9(db);
		}
		
		if (oldVersion < 10) {
			upgradeTableByVersion10(db);
		}
	}

	/**
	 * Complaint table; onCreate runs the same statement inline.
	 */
	private void createTableByVersion4(SQLiteDatabase db) {
		String createComplanintsTableSQL = "CREATE TABLE "
				+ Table_Name_Complanints
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id NTEXT, cid NTEXT, title NTEXT, topic NTEXT, desc NTEXT, ctime NTEXT, "
				+ "username NTEXT, "
				+ "replynum NTEXT, picture NTEXT, shuqiu NTEXT, merchantname NTEXT, postadd NTEXT, contactperson NTEXT, "
				+ "wbusername NTEXT, good NTEXT, bad NTEXT, url NTEXT)";
		db.execSQL(createComplanintsTableSQL);
	}

	/**
	 * Creates the channel table without displayType, thumbImgUrlList and tags, and the navigation
	 * table without leftColumnId; the version-7, 9 and 10 stages later replace both tables.
	 */
	private void createTableByVersion3(SQLiteDatabase db) {
		String createChannelListNewsTableSQL = "CREATE TABLE "
				+ Table_Name_ChannelList
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId NTEXT , articleUrl NTEXT, articleType NTEXT , publishTime NTEXT, "
				+ "regionId NTEXT, columnId NTEXT, sourceId NTEXT, thumbImgUrl NTEXT, "
				+ "title NTEXT, topTime NTEXT, isHot NTEXT, isRecommend NTEXT, isSpecial NTEXT, reviewNum NTEXT, sourceName NTEXT, showBigPic NTEXT, "
				+ "shareArticleUrl NTEXT, shareImgUrl NTEXT, columnName NTEXT, weight NTEXT, summary NTEXT)";
		db.execSQL(createChannelListNewsTableSQL);

		// 频道导航表
		String createNavColumnTableSQL = "CREATE TABLE "
				+ Table_Name_Nav_Column
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title NTEXT, columnId NTEXT , articleType NTEXT , iconUrl NTEXT)";
		db.execSQL(createNavColumnTableSQL);

		// HOT 搜索导航
		String createHotWordTableSQL = "CREATE TABLE " + Table_Name_Hot_Search_Tags
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title NTEXT, isHot NTEXT, articleUrl NTEXT)";
		db.execSQL(createHotWordTableSQL);

		// comment 用户发表的评论
		String createUserCommentTableSQL = "CREATE TABLE "
				+ Table_Name_User_Comment_list
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, contentId NTEXT, contentTitle NTEXT, "
				+ "createTime NTEXT, reviewContent NTEXT, reviewNum NTEXT, token NTEXT, sourceName NTEXT, shareArticleUrl NTEXT, shareImgUrl NTEXT, articleType NTEXT, articleUrl NTEXT)";
		db.execSQL(createUserCommentTableSQL);
	}

}
