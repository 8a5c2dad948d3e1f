/*
 * Stores download tasks as rows of the downloadinfo table and reads them back as DownloadInfo
 * objects. One shared instance, obtained through getInstance, keeps a writable database from the
 * application's helper in static fields. closeDB closes both the database and the helper, and
 * openDatabase opens them again. The service inserts a row when a task is added. It then updates
 * startPos after each chunk, endPos once the size is known, loadstate on every state change and
 * loadtype when a download finishes. Rows are keyed by downloadinfoId, and loadurl is used to find
 * repeats.
 */
package com.torvevo.pandapartner.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 下载记录
 * </p>
 */

public class DownloadDao {
	/**
	 * These are static, so every instance shares one helper and one database handle; building an
	 * instance or calling openDatabase replaces them.
	 */
	private static SQLiteOpenHelper dbHelper;
	private static SQLiteDatabase db;
	private static DownloadDao dao = null;

	public DownloadDao(Context ctx) {
		dbHelper = PandaPartnerApplication.getDatabaseHelper();
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the constructor
	 * does not read the context argument.
	 */
	public static DownloadDao getInstance(Context context) {
		if (dao == null) {
			dao = new DownloadDao(context);
		}
		return dao;
	}

	/**
	 * Opens the helper's writable database again after closeDB and returns this so calls can be
	 * chained.
	 */
	public DownloadDao openDatabase() {
		dbHelper = PandaPartnerApplication.getDatabaseHelper();
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/*
	 * 关闭数据库。
	 */
	public void closeDB() {
		if (db != null) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/*
	 * 根据下载地址判断是否首次下载
	 */
	public synchronized boolean isHasInfors(String urlstr) {
		// Returns true only when no row has this exact loadurl, so true means the URL has not been
		// stored yet; count(*) always yields one row, so moveToNext needs no check.
		int count = 0;
		String sql = "select count(*)  from downloadinfo where loadurl=?";
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr });
		cursor.moveToNext();
		count = (int) cursor.getLong(0);
		cursor.close();
		return count == 0;
	}

	/*
	 * 将下载记录保存到数据库
	 */
	public synchronized long saveInfos(DownloadInfo info) {
		// The row id from insert becomes the task id; if an exception escapes inside the try, 0 is
		// returned instead.
		long taskId = 0;
		ContentValues values = new ContentValues();
		values.put("titleid", info.getName());
		values.put("loadurl", info.getDownUrl());
		values.put("fileurl", info.getFileUrl());
		values.put("startPos", info.getStartPos());
		values.put("endPos", info.getEndPos());
		values.put("endPos", info.getCompress());
		values.put("loadtype", info.getType());
		values.put("loadstate", info.getState());
		values.put("progrmImage", info.getpImgUrl());
		values.put("progrmId", info.getPid());
		// endTransaction in finally commits only when setTransactionSuccessful was reached, and
		// rolls back otherwise.
		db.beginTransaction();
		try {
			taskId = db.insert("downloadinfo", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return taskId;
		} finally {
			db.endTransaction();
		}
		return taskId;
	}

	/*
	 * 从数据库中读取下载信息
	 */
	public List<DownloadInfo> getInfos(int type) {
		// Builds one DownloadInfo per row whose loadtype equals type, such as TAG_DOWNLOADING or
		// TAG_DOWNLOADED. Columns are looked up by name, and no matching rows gives an empty list.
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = db.query("downloadinfo", null, "loadtype= ?",
				new String[] { String.valueOf(type) }, null, null, null);
		while (cursor.moveToNext()) {
			int taskid = cursor.getInt(cursor.getColumnIndex("downloadinfoId"));
			String title = cursor.getString(cursor.getColumnIndex("titleid"));
			String loadUrl = cursor.getString(cursor.getColumnIndex("loadurl"));
			String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
			long startPos = cursor.getLong(cursor.getColumnIndex("startPos"));
			long endPos = cursor.getLong(cursor.getColumnIndex("endPos"));
			int typeid = cursor.getInt(cursor.getColumnIndex("loadtype"));
			int status = cursor.getInt(cursor.getColumnIndex("loadstate"));
			int pid = cursor.getInt(cursor.getColumnIndex("progrmId"));
			String image = cursor.getString(cursor
					.getColumnIndex("progrmImage"));
			DownloadInfo info = new DownloadInfo();
			info.setTaskId(taskid);
			info.setName(title);
			info.setDownUrl(loadUrl);
			info.setFileUrl(fileUrl);
			info.setStartPos(startPos);
			info.setEndPos(endPos);
			info.setType(typeid);
			info.setState(status);
			info.setPid(pid);
			info.setpImgUrl(image);
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/*
	 * 保存下载文件总大小
	 */
	public void saveTotalSzie(int id, long size) {
		// Writes the total size reported by the server into endPos for the row with this id.
		ContentValues values = new ContentValues();
		values.put("endPos", size);
		db.update("downloadinfo", values, "downloadinfoId= ?",
				new String[] { String.valueOf(id) });
	}

	/*
	 * 更新数据库中的下载信息
	 */
	public synchronized void updataInfos(long taskId, long compeleteSize,
			String urlstr) {
		// Stores the bytes written so far in startPos; the row must match both the id and the URL,
		// so a differing URL updates nothing.
		ContentValues values = new ContentValues();
		values.put("startPos", compeleteSize);
		db.update("downloadinfo", values,
				"downloadinfoId= ? and loadurl= ?", new String[] {
						String.valueOf(taskId), urlstr });
	}

	/*
	 * 更新下载状态
	 */
	public synchronized void updataState(long taskId, int state) {
		ContentValues values = new ContentValues();
		values.put("loadstate", state);
		db.update("downloadinfo", values, "downloadinfoId= ? ",
				new String[] { String.valueOf(taskId) });
	}

	/*
	 * 更新下载任务状态。
	 */
	public synchronized void updataType(long taskId, int type) {

		ContentValues values = new ContentValues();
		values.put("loadtype", type);
		db.update("downloadinfo", values, "downloadinfoId= ? ",
				new String[] { String.valueOf(taskId) });
	}

	/*
	 * 根据下载路径删除一条记录
	 */
	public synchronized void delete(String url) {
		// Removes every row with this URL, which can be more than one.
		String sql = "delete from downloadinfo where loadurl =?";
		Object[] bindArgs = { url };
		db.execSQL(sql, bindArgs);
	}

	/*
	 * 根据id删除一条记录
	 */
	public synchronized void delete(long taskId) {
		String sql = "delete from downloadinfo where downloadinfoId=?";
		// The id is narrowed to int before binding, so only ids within int range can match.
		Object[] bindArgs = { Integer.valueOf((int) taskId) };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 删除 下载信息
	 * 
	 * @param type
	 */
	public synchronized void deleteAll(int type) {
		// Removes one whole list, for example every finished task when type is TAG_DOWNLOADED.
		String sql = "delete from downloadinfo where loadtype=?";
		Object[] bindArgs = { Integer.valueOf(type) };
		db.execSQL(sql, bindArgs);
	}

	public void updlateOneLoad(int taskId, int compress) {
		// Overwrites startPos with the given value, matching on the id alone.
		ContentValues values = new ContentValues();
		values.put("startPos", compress);
		db.update("downloadinfo", values, "downloadinfoId= ?",
				new String[] { String.valueOf(taskId) });
	}

	/*
	 * 删除所有下载信息
	 */
	public void deleteAllInfo() {

		// A null where clause deletes every row in the table.
		db.delete("downloadinfo", null, null);
	}
}
