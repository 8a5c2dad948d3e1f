/*
 * Holds the SQLite schema for the local database as string constants for table and column names,
 * plus one builder per table that joins those constants into a CREATE TABLE IF NOT EXISTS
 * statement and logs it. createTable runs the ten builders in a fixed order against a database
 * handle supplied by the caller. dropAllTable removes only the subscription table. All members are
 * static, so the constants can be used directly in queries, and the class keeps no state beyond
 * the log tag. Because every statement uses IF NOT EXISTS, calling createTable on a database that
 * already has the tables leaves them and their rows as they are.
 */
package com.torvevo.pandapartner.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 表结构类
 * 
 */
public class Tables {

	/**
	 * Used only as the Log tag below. It is not final, so assigning it elsewhere changes the tag
	 * of every later log line.
	 */
	private static String TAG = "database.Tables";

	/**
	 * 创建表信息
	 * 
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {
		// One try block wraps all ten statements. If any execSQL throws, the statements after it
		// are skipped and the exception is only printed, so createTable returns normally with part
		// of the schema in place. A new table's position in this sequence decides whether an
		// earlier failure stops it from being created.
		try {
			Log.v(TAG, "开始创建表！！！");
			// 创建下载表
			db.execSQL(Tables.getDownloadSQL());
			// 创建收藏栏目表
			db.execSQL(Tables.getFavoriteCategorySQL());
			// 创建收藏节目表
			db.execSQL(Tables.getFavoriteProgramSQL());
			// 创建直播预约表
			db.execSQL(Tables.getLiveAppointmentSQL());
			// 创建直播频道表
			db.execSQL(Tables.getLiveChannelSQL());
			// 创建信件表
			db.execSQL(Tables.getMailSQL());
			// 创建播放历史表
			db.execSQL(Tables.getPlayHistorySQL());
			// 创建订阅表
			db.execSQL(Tables.getSubscriptionSQL());
			
			// Creates the downloadinfo table from the TABLE_LOAD_* constants. It is a separate
			// table from the download table created first.
			db.execSQL(Tables.getTableLoadSQL());
			
			// The praise table is created last. No table here references another, so the order
			// only matters for how far the sequence gets before an exception.
			db.execSQL(Tables.getPraiseSQL());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有表
	 * @param db
	 */
	public static void dropAllTable(SQLiteDatabase db) {
		// Drops only the subscription table, and the other nine tables keep their rows. A later
		// createTable call recreates subscription empty and, through IF NOT EXISTS, leaves the
		// rest untouched.
		try {
			Log.v(TAG, "删除所有表！！！");
			// 仅删除订阅表
			db.execSQL("DROP TABLE IF EXISTS " + SUBSCRIPTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Table name for category subscriptions. Its key column is named _id, the name Android's
	 * CursorAdapter requires, while every other table here uses id or downloadinfoId.
	 */
	public static final String SUBSCRIPTION = "subscription";
	/** 自增ID **/
	public static final String SUBSCRIPTION_ID = "_id";
	/** 栏目ID **/
	public static final String SUBSCRIPTION_CATEGORY_ID = "categoryId";
	/** 栏目名称 **/
	public static final String SUBSCRIPTION_CATEGORY_NAME = "categoryName";
	/** 是否是固定栏目：0否；1是 **/
	public static final String SUBSCRIPTION_ISFIXED = "isFixed";
	/** 是否需要跳出显示：0否；1是 **/
	public static final String SUBSCRIPTION_ISSHOW = "isShow";
	/** 是否已订阅：0否；1是 **/
	public static final String SUBSCRIPTION_ISSUBSCRIBE = "isSubscribe";
	/** 排列顺序 **/
	public static final String SUBSCRIPTION_SHOW_ORDER = "showOrder";
	/** 最后修改时间 **/
	public static final String SUBSCRIPTION_LAST_MODIFY_TIME = "lastModifyTime";

	/**
	 * 栏目订阅信息表SQL
	 * 
	 * @return
	 */
	public static String getSubscriptionSQL() {
		// Each column fragment ends in a comma except the last, which is followed by the closing
		// parenthesis. A column appended at the end needs a comma added to the fragment before it.
		// For this table the result begins CREATE TABLE IF NOT EXISTS subscription ( _id INTEGER
		// primary key AutoIncrement,categoryId INTEGER, and ends with lastModifyTime INTEGER ) .
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + SUBSCRIPTION;
		sql += " ( ";
		// In SQLite an INTEGER PRIMARY KEY column aliases the rowid, and AUTOINCREMENT prevents
		// ids from being reused after deletes. SQL keywords are case-insensitive, so the mixed
		// case has no effect.
		sql += SUBSCRIPTION_ID + " INTEGER primary key AutoIncrement,";
		sql += SUBSCRIPTION_CATEGORY_ID + " INTEGER,";
		sql += SUBSCRIPTION_CATEGORY_NAME + " TEXT,";
		// isFixed, isShow and isSubscribe hold 0 or 1 per the field comments. SQLite has no
		// boolean type, and nothing in this statement limits the columns to those two values.
		sql += SUBSCRIPTION_ISFIXED + " INTEGER,";
		sql += SUBSCRIPTION_ISSHOW + " INTEGER,";
		sql += SUBSCRIPTION_ISSUBSCRIBE + " INTEGER,";
		sql += SUBSCRIPTION_SHOW_ORDER + " INTEGER,";
		sql += SUBSCRIPTION_LAST_MODIFY_TIME + " INTEGER";
		sql += " ) ";
		// Every builder logs its statement at verbose level before returning it, so calling a
		// builder just to read the text also writes to the log.
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 播放历史表
	 */
	public static final String PLAY_HISTORY = "playHistory";
	/** 自增ID **/
	public static final String PLAY_HISTORY_ID = "id";
	/** 播放时间点 **/
	public static final String PLAY_HISTORY_TIME = "time";
	/** 节目ID **/
	public static final String PLAY_HISTORY_CONTENT_ID = "contentId";
	/** 节目名称 **/
	public static final String PLAY_HISTORY_CONTENT_NAME = "contentName";
	/** 所属栏目ID **/
	public static final String PLAY_HISTORY_CATEGORY_ID = "categoryId";
	/** 视频索引 **/
	public static final String PLAY_HISTORY_VIDEO_INDEX = "videoIndex";
	/** 播放日期 **/
	public static final String PLAY_HISTORY_CREATED_TIME = "createdTime";
	/** 节目缩略图URL **/
	public static final String PLAY_HISTORY_IMG_URL = "imgURL";
	/** 节目类型 **/
	public static final String PLAY_HISTORY_DETAIL_TYPE = "detailType";

	/**
	 * 获取播放历史表SQL
	 * 
	 * @return
	 */
	public static String getPlayHistorySQL() {
		// Built the same way as the subscription statement. The playback time point is declared
		// INTEGER while createdTime is declared TEXT.
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + PLAY_HISTORY;
		sql += " ( ";
		sql += PLAY_HISTORY_ID + " INTEGER primary key AutoIncrement,";
		sql += PLAY_HISTORY_TIME + " INTEGER,";
		sql += PLAY_HISTORY_CONTENT_ID + " INTEGER,";
		sql += PLAY_HISTORY_CONTENT_NAME + " TEXT,";
		sql += PLAY_HISTORY_CATEGORY_ID + " INTEGER,";
		sql += PLAY_HISTORY_VIDEO_INDEX + " INTEGER,";
		sql += PLAY_HISTORY_CREATED_TIME + " TEXT,";
		sql += PLAY_HISTORY_IMG_URL + " TEXT,";
		sql += PLAY_HISTORY_DETAIL_TYPE + " INTEGER";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 下载历史表
	 */
	public static final String DOWNLOAD = "download";
	/** 自增ID **/
	public static final String DOWNLOAD_ID = "id";
	/** 下载状态 **/
	public static final String DOWNLOAD_STATUS = "donwloadStatus";
	/** 节目ID **/
	public static final String DOWNLOAD_CONTENT_ID = "contentId";
	/** 节目名称 **/
	public static final String DOWNLOAD_CONTENT_NAME = "contentName";
	/** 节目缩率图URL **/
	public static final String DOWNLOAD_IMG_URL = "imgURL";
	/** 文件名 **/
	public static final String DOWNLOAD_FILE_NAME = "filename";
	/** 下载存储路径 **/
	public static final String DOWNLOAD_PATH = "path";

	/**
	 * 获取下载历史表SQL
	 * 
	 * @return
	 */
	public static String getDownloadSQL() {
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + DOWNLOAD;
		sql += " ( ";
		sql += DOWNLOAD_ID + " INTEGER primary key AutoIncrement,";
		sql += DOWNLOAD_STATUS + " NTEGER,";
		sql += DOWNLOAD_CONTENT_ID + " INTEGER,";
		sql += DOWNLOAD_CONTENT_NAME + " TEXT,";
		sql += DOWNLOAD_IMG_URL + " TEXT,";
		sql += DOWNLOAD_FILE_NAME + " TEXT,";
		sql += DOWNLOAD_PATH + " TEXT";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 直播频道表
	 */
	public static final String LIVE_CHANNEL = "liveChannel";
	/** 自增ID **/
	public static final String LIVE_CHANNEL_ID = "id";
	/** 频道ID **/
	public static final String LIVE_CHANNEL_CHANNEL_ID = "channelId";
	/** 频道名称 **/
	public static final String LIVE_CHANNEL_NAME = "channelName";
	/** 图标URL **/
	public static final String LIVE_CHANNEL_IMG_URL = "imgURL";

	/**
	 * 获取直播频道表SQL
	 * 
	 * @return
	 */
	public static String getLiveChannelSQL() {
		// Four columns: the autoincrement key, the channel id, its name and the icon URL.
		// channelId has no UNIQUE constraint, so inserting the same channel twice yields two rows.
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + LIVE_CHANNEL;
		sql += " ( ";
		sql += LIVE_CHANNEL_ID + " INTEGER primary key AutoIncrement,";
		sql += LIVE_CHANNEL_CHANNEL_ID + " INTEGER,";
		sql += LIVE_CHANNEL_NAME + " TEXT,";
		sql += LIVE_CHANNEL_IMG_URL + " TEXT";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 直播预约表
	 */
	public static final String LIVE_APPOINTMENT = "liveAppointment";
	/** 自增ID **/
	public static final String LIVE_APPOINTMENT_ID = "id";
	/** 节目ID **/
	public static final String LIVE_APPOINTMENT_PROGRAM_ID = "programId";
	/** 频道ID **/
	public static final String LIVE_APPOINTMENT_CHANNEL_ID = "channelId";
	/** 节目的频道名称 **/
	public static final String LIVE_APPOINTMENT_CHANNEL_NAME = "channelName";
	/** 开始时间 **/
	public static final String LIVE_APPOINTMENT_START_TIME = "startTime";
	/** 结束时间 **/
	public static final String LIVE_APPOINTMENT_END_TIME = "endTime";
	/** 预约提醒时间 **/
	public static final String LIVE_APPOINTMENT_SCHEDULE_TIME = "scheduleTime";
	/** 节目名称 **/
	public static final String LIVE_APPOINTMENT_PROGRAM_NAME = "programName";
	/** 节目缩率图URL **/
	public static final String LIVE_APPOINTMENT_IMG_URL = "imgURL";

	/**
	 * 获取直播预约表SQL
	 * 
	 * @return
	 */
	public static String getLiveAppointmentSQL() {
		// startTime, endTime and scheduleTime are INTEGER columns, so queries compare these three
		// times numerically rather than as text.
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + LIVE_APPOINTMENT;
		sql += " ( ";
		sql += LIVE_APPOINTMENT_ID + " INTEGER primary key AutoIncrement,";
		sql += LIVE_APPOINTMENT_PROGRAM_ID + " INTEGER,";
		sql += LIVE_APPOINTMENT_CHANNEL_ID + " INTEGER,";
		sql += LIVE_APPOINTMENT_CHANNEL_NAME + " TEXT,";
		sql += LIVE_APPOINTMENT_START_TIME + " INTEGER,";
		sql += LIVE_APPOINTMENT_END_TIME + " INTEGER,";
		sql += LIVE_APPOINTMENT_SCHEDULE_TIME + " INTEGER,";
		sql += LIVE_APPOINTMENT_PROGRAM_NAME + " TEXT,";
		sql += LIVE_APPOINTMENT_IMG_URL + " TEXT";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 收藏栏目表
	 */
	public static final String FAVORITE_CATEGORY = "favoriteCategory";
	/** 自增ID **/
	public static final String FAVORITE_CATEGORY_ID = "id";
	/** 栏目ID **/
	public static final String FAVORITE_CATEGORY_CATEGORY_ID = "categoryId";
	/** 栏目名称 **/
	public static final String FAVORITE_CATEGORY_CATEGORY_NAME = "categoryName";
	/** 缩率图 **/
	public static final String FAVORITE_CATEGORY_IMG_URL = "imgURL";
	/** 播放时间点 **/
	public static final String FAVORITE_CATEGORY_PLAY_TIME = "playTime";

	/**
	 * 获取收藏栏目表SQL
	 * 
	 * @return
	 */
	public static String getFavoriteCategorySQL() {
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + FAVORITE_CATEGORY;
		sql += " ( ";
		sql += FAVORITE_CATEGORY_ID + " INTEGER primary key AutoIncrement,";
		sql += FAVORITE_CATEGORY_CATEGORY_ID + " INTEGER,";
		sql += FAVORITE_CATEGORY_CATEGORY_NAME + " TEXT,";
		sql += FAVORITE_CATEGORY_IMG_URL + " TEXT,";
		sql += FAVORITE_CATEGORY_PLAY_TIME + " INTEGER";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 收藏节目表
	 */
	public static final String FAVORITE_PROGRAM = "favoriteProgram";
	/** 自增ID **/
	public static final String FAVORITE_PROGRAM_ID = "id";
	/** 节目ID **/
	public static final String FAVORITE_PROGRAM_CONTENT_ID = "contentId";
	/** 节目名称 **/
	public static final String FAVORITE_PROGRAM_CONTENT_NAME = "contentName";
	/** 视频所在的频道ID **/
	public static final String FAVORITE_PROGRAM_CATEGORY_ID = "categoryId";
	/** 收藏时间 **/
	public static final String FAVORITE_PROGRAM_CREATE_TIME = "createdTime";
	/** 节目缩率图 **/
	public static final String FAVORITE_PROGRAM_IMG_URL = "imgURL";
	/** 视频时长 **/
	public static final String FAVORITE_PROGRAM_VIDEO_LENGTH = "videoLength";

	/**
	 * 获取收藏节目表SQL
	 * 
	 * @return
	 */
	public static String getFavoriteProgramSQL() {
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + FAVORITE_PROGRAM;
		sql += " ( ";
		sql += FAVORITE_PROGRAM_ID + " INTEGER primary key AutoIncrement,";
		sql += FAVORITE_PROGRAM_CONTENT_ID + " INTEGER,";
		sql += FAVORITE_PROGRAM_CONTENT_NAME + " INTEGER,";
		sql += FAVORITE_PROGRAM_CATEGORY_ID + " TEXT,";
		sql += FAVORITE_PROGRAM_CREATE_TIME + " INTEGER,";
		sql += FAVORITE_PROGRAM_IMG_URL + " TEXT,";
		sql += FAVORITE_PROGRAM_VIDEO_LENGTH + " INTEGER";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 信件表
	 */
	public static final String MAIL = "mail";
	/** 自增ID **/
	public static final String MAIL_ID = "id";
	/** 信件状态：0未阅;1已阅 **/
	public static final String MAIL_STATUS = "mailStatus";
	/** 信件ID **/
	public static final String MAIL_MAIN_ID = "mailId";
	/** 信件标题 **/
	public static final String MAIL_TITLE = "mailTitle";
	/** 信件内容 **/
	public static final String MAIL_CONTENT = "mailContent";
	/** 创建时间 **/
	public static final String MAIL_CREATED_TIME = "createdTime";

	/**
	 * 获取信件表SQL
	 * 
	 * @return
	 */
	public static String getMailSQL() {
		// mailStatus is 0 for unread and 1 for read, per the field comment. createdTime is TEXT
		// here, unlike the INTEGER time columns of the appointment table.
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + MAIL;
		sql += " ( ";
		sql += MAIL_ID + " INTEGER primary key AutoIncrement,";
		sql += MAIL_STATUS + " INTEGER,";
		sql += MAIL_MAIN_ID + " INTEGER,";
		sql += MAIL_TITLE + " TEXT,";
		sql += MAIL_CONTENT + " TEXT,";
		sql += MAIL_CREATED_TIME + " TEXT";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}

	/**
	 * 点赞表
	 */
	public static final String PRAISE = "praise";
	/** 自增ID **/
	public static final String PRAISE_ID = "id";
	/** 节目ID **/
	public static final String PRAISE_CONTENT_ID = "contentId";

	/**
	 * 获取赞的SQL
	 * 
	 * @return
	 */
	public static String getPraiseSQL() {
		// Produces CREATE TABLE IF NOT EXISTS praise ( id INTEGER primary key
		// AutoIncrement,contentId INTEGER ) with a trailing space. contentId is not unique, so
		// recording the same item twice gives two rows unless the caller checks for an existing
		// row first.
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + PRAISE;
		sql += " ( ";
		sql += PRAISE_ID + " INTEGER primary key AutoIncrement,";
		sql += PRAISE_CONTENT_ID + " INTEGER";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}
	//下载配置表
	public static final String TABLE_LOAD_NAME = "downloadinfo";
	/**
	 * Column names for the downloadinfo table. Its key is downloadinfoId rather than id.
	 */
	public static final String TABLE_LOAD_ID = "downloadinfoId";
	public static final String TABLE_LOAD_TITLE = "titleid";
	public static final String TABLE_LOAD_LOADURL = "loadurl";
	public static final String TABLE_LOAD_FILEURL = "fileurl";
	public static final String TABLE_LOAD_LOCALName = "localname";
	/**
	 * startPos and endPos are INTEGER columns, which SQLite stores as up to 8-byte signed values,
	 * so positions beyond the int range fit when written as long.
	 */
	public static final String TABLE_LOAD_STARTPOS = "startPos";
	public static final String TABLE_LOAD_ENDPOS = "endPos";
	public static final String TABLE_LOAD_TYPE = "loadtype";
	public static final String TABLE_LOAD_STATE = "loadstate";
	public static final String TABLE_LOAD_PIC = "progrmImage";
	public static final String TABLE_LOAD_PID = "progrmId";

	/** 下载内容信息 **/
	public static String getTableLoadSQL() {
		// Builds the columns in a different order from the constants above: progrmId comes before
		// progrmImage. progrmImage is therefore the last column and has no trailing comma.
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_LOAD_NAME;
		sql += " ( ";
		sql += TABLE_LOAD_ID + " INTEGER primary key AutoIncrement,";
		sql += TABLE_LOAD_TITLE + " TEXT,";
		sql += TABLE_LOAD_LOADURL + " TEXT,";
		sql += TABLE_LOAD_FILEURL + " TEXT,";
		sql += TABLE_LOAD_LOCALName + " TEXT,";
		sql += TABLE_LOAD_STARTPOS + " INTEGER,";
		sql += TABLE_LOAD_ENDPOS + " INTEGER,";
		sql += TABLE_LOAD_TYPE + " INTEGER,";
		sql += TABLE_LOAD_STATE + " INTEGER,";
		sql += TABLE_LOAD_PID + " INTEGER,";
		sql += TABLE_LOAD_PIC + " TEXT";
		sql += " ) ";
		Log.v(TAG, sql);
		return sql;
	}
}
