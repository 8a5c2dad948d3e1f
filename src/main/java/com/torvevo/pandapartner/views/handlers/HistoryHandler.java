/*
 * Records on-demand playback in playHistory, keeping one row per contentId with category, title,
 * episode index, playback position (time) and detail type. addHistory deletes any earlier row for
 * the content before inserting, and getHistory and getLatestHistory read by id in descending
 * order. The position and index lookups filter by content id, keep the value from the last row the
 * cursor returns, and fall back to 0 when there is none.
 */
package com.torvevo.pandapartner.views.handlers;

import android.database.Cursor;

import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.database.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 播放历史记录
 */
public class HistoryHandler {

	/**
	 * content must not be null: isExist accepts null, but the insert reads its fields.
	 */
	public static void addHistory(Content content) {
		// Deleting first keeps a single row per content, and the replacement row gets a new id,
		// which sets its place in the id-descending lists.
		if(isExist(content))
		{
			ArrayList<Content> list=new ArrayList<Content>();
			list.add(content);
			removeHistory(list);
		}
		String sql = "insert into playHistory(categoryId,contentId,contentName,createdTime,videoIndex,imgURL,time,detailType) "
				+ "values("
				+ content.getCategoryId()
				+ ","
				+ content.getId()
				+ ",'"+escape(content.getTitle())+"','"+escape(content.getCreated())+"',"+content.getVideoIndex()+",'"+escape(content.getImgUrl())+"',"+content.getCurrentTime()+","+content.getDetailType()+")";
		System.out.println("HistoryHandler addHistory sql = "+sql);
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}

	public static boolean isExist(Content content) {
		if (content != null) {
			SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
			String sql = "select count(*) from playHistory where contentId="+content.getId();
			System.out.println("HistoryHandler isExist sql = "+sql);
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
			cursor.moveToNext();
			int count = (int) cursor.getLong(0);
			cursor.close();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Issues one delete per list element; a null list does nothing, and an empty list runs no SQL.
	 */
	public static void removeHistory(ArrayList<Content> contentList) {
		if (contentList == null) {
			return;
		}

		for (int i = 0; i < contentList.size(); i++) {
			Content content = contentList.get(i);
			String sql = "delete from playHistory where contentId=" + content.getId();
			System.out.println("HistoryHandler removeHistory sql = "+sql);
			SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
			helper.getDatabase().execSQL(sql);
		}
	}

	/**
	 * Returns every row, highest id first, as new Content objects with dbId and the stored
	 * position filled in. No rows give an empty list.
	 */
	public static ArrayList<Content> getHistory() {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from playHistory order by id desc";
		ArrayList<Content> list = new ArrayList<Content>();
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Content content = new Content();
			content.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
			content.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
			content.setId(cursor.getInt(cursor.getColumnIndex("contentId")));
			content.setTitle(cursor.getString(cursor.getColumnIndex("contentName")));
			content.setCreated(cursor.getString(cursor.getColumnIndex("createdTime")));
			content.setVideoIndex(cursor.getInt(cursor.getColumnIndex("videoIndex")));
			content.setImgUrl(cursor.getString(cursor.getColumnIndex("imgURL")));
			content.setCurrentTime(cursor.getInt(cursor.getColumnIndex("time")));
			content.setDetailType(cursor.getInt(cursor.getColumnIndex("detailType")));
			System.out.println("HistoryHandler getHistory setCurrentTime = "+content.getCurrentTime());
			list.add(content);
		}
		cursor.close();
		
		System.out.println("HistoryHandler getHistory sql = "+sql);
		
		return list;
	}
	/**
	 * Reads only the highest-id row and returns null when the table is empty.
	 */
	public static Content getLatestHistory() {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from playHistory order by id desc";
		Content content = null;
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
		if (cursor.moveToNext()) {
			content = new Content();
			content.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
			content.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
			content.setId(cursor.getInt(cursor.getColumnIndex("contentId")));
			content.setTitle(cursor.getString(cursor.getColumnIndex("contentName")));
			content.setCreated(cursor.getString(cursor.getColumnIndex("createdTime")));
			content.setVideoIndex(cursor.getInt(cursor.getColumnIndex("videoIndex")));
			content.setImgUrl(cursor.getString(cursor.getColumnIndex("imgURL")));
			content.setCurrentTime(cursor.getInt(cursor.getColumnIndex("time")));
			content.setDetailType(cursor.getInt(cursor.getColumnIndex("detailType")));
		}
		cursor.close();
		return content;
	}

	/**
	 * Fills the stored position into the given object and returns that same object. With no
	 * matching row, its current time is left as it was; with several, the last row read wins. A
	 * null argument returns null.
	 */
	public static Content getLastStartTime(Content content) {
		if (content != null) {
			SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
			String sql = "select * from playHistory where contentId="+content.getId();
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				content.setCurrentTime(cursor.getInt(cursor.getColumnIndex("time")));
			}
			cursor.close();
			System.out.println("HistoryHandler getLastStartTime sql = "+sql);
		}else{
			content = null;
		}
		return content;
	}

	/**
	 * Returns 0 when no row exists for contentId, the same value as a stored position of 0.
	 */
	public static int getStartTime(int contentId) {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from playHistory where contentId="+contentId;
		int time = 0;
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			time = cursor.getInt(cursor.getColumnIndex("time"));
		}
		cursor.close();
		return time;
	}

	/**
	 * Also filters on videoIndex. Because addHistory keeps one row per content, a position is
	 * found only for the episode index saved most recently, and other indexes give 0.
	 */
	public static int getDramaStartTime(int contentId, int videoIndex) {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from playHistory where contentId="+contentId+" and videoIndex="+videoIndex;
		int time = 0;
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			time = cursor.getInt(cursor.getColumnIndex("time"));
		}
		cursor.close();
		return time;
	}

	/**
	 * Returns 0 when there is no row, which cannot be told apart from a stored index of 0.
	 */
	public static int getVideoIndex(int contentId) {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from playHistory where contentId="+contentId;
		int videoIndex = 0;
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			videoIndex = cursor.getInt(cursor.getColumnIndex("videoIndex"));
		}
		cursor.close();
		return videoIndex;
	}

	// Doubles single quotes so a text value stays inside its SQL literal
	private static String escape(Object value) {
		// A null value becomes the text "null" through String.valueOf before quotes are doubled.
		return String.valueOf(value).replace("'", "''");
	}
}
