/*
 * Opens the app's local database file and, on first open, creates its tables through Tables.
 */
package com.torvevo.pandapartner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库帮助类，表结构见 Tables
 */
public class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pandapartner.db";
	private static final int DATABASE_VERSION = 1;

	public SQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 每次都向框架取，DownloadDao.closeDB 关闭后仍可重新打开
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Tables.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only after DATABASE_VERSION is raised above the installed one; dropAllTable runs
		// before createTable, so the upgrade rebuilds the tables rather than migrating their rows.
		Tables.dropAllTable(db);
		Tables.createTable(db);
	}
}
