/*
 * Stores three kinds of favorite in separate tables: live channels keyed by channelId in
 * liveChannel, on-demand contents keyed by contentId in favoriteProgram, and program categories
 * keyed by categoryId in favoriteCategory. Each kind has the same four steps: an insert, a delete
 * by key, a count(*) check that is true when at least one row matches, and a list that reads every
 * row back into a new bean. A null argument makes the writes do nothing and the checks return
 * false. The add methods do not look for an existing row themselves.
 */
package com.torvevo.pandapartner.views.handlers;

import android.database.Cursor;

import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.TVProgramCategory;
import com.torvevo.pandapartner.database.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 直播频道、点播内容和栏目的收藏
 */
public class FavoriteHandler {

	/**
	 * Only the channel name and image URL are quoted and escaped; channelId goes in as a bare
	 * number.
	 */
	public static void addLiveFavorite(Channel channel) {
		if (channel == null) {
			return;
		}
		
		String sql = "insert into liveChannel(channelId,channelName,imgURL) " + "values("
		                + channel.getChannelId() + ",'"+escape(channel.getChannelName())+"','"+escape(channel.getImgUrl())+"')";
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}
	/**
	 * Removes every row with this channelId, so repeated inserts of one channel are all cleared
	 * together.
	 */
	public static void removeLiveFavorite(Channel channel) {
		if (channel == null) {
			return;
		}
		String sql = "delete from liveChannel where channelId=" + channel.getChannelId();
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}

	public static boolean isLiveFavorite(Channel channel) {
		if (channel != null) {
			SQLiteOpenHelper helper = PandaPartnerApplication
					.getDatabaseHelper();
			String sql = "select count(*) from liveChannel where channelId="
					+ channel.getChannelId();
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
			// count(*) always returns exactly one row, so the cursor is positioned without testing
			// the result.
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
	 * Reads through getDatabase, not getWritableDatabase as the checks do, and fills the table's
	 * id into dbId. No rows give an empty list.
	 */
	public static ArrayList<Channel> getMyLiveChannel() {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from liveChannel";
		ArrayList<Channel> list = new ArrayList<Channel>();
		Cursor cursor = helper.getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Channel channel = new Channel();
			channel.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
			channel.setChannelName(cursor.getString(cursor.getColumnIndex("channelName")));
			channel.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
			channel.setImgUrl(cursor.getString(cursor.getColumnIndex("imgURL")));
			list.add(channel);
		}

		cursor.close();
		return list;
	}

	/**
	 * The videoLength column receives the number of entries in content.getVideos(), so that list
	 * must not be null. The created value is stored as quoted text.
	 */
	public static void addVodFavorite(Content content) {
		if (content == null) {
			return;
		}
		String sql = "insert into favoriteProgram(categoryId,contentId,videoLength,contentName,createdTime,imgURL) "
				+ "values("
				+ content.getCategoryId()
				+ ","
				+ content.getId()
				+ ","
				+ content.getVideos().size()
				+ ",'"+escape(content.getTitle())+"','"+escape(content.getCreated())+"','"+escape(content.getImgUrl())+"')";
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}

	public static void removeVodFavorite(Content content) {
		if (content == null) {
			return;
		}
		// Removes all rows for this contentId, whatever their categoryId.
		String sql = "delete from favoriteProgram where contentId=" + content.getId();
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}

	public static boolean isVodFavorite(Content content) {
		if (content != null) {
			SQLiteOpenHelper helper = PandaPartnerApplication
					.getDatabaseHelper();
			String sql = "select count(*) from favoriteProgram where contentId="
					+ content.getId();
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
	 * Restores categoryId, id, dbId, created, image URL and title. The stored video count comes
	 * back through setVideoLength, while the video list itself is not rebuilt.
	 */
	public static ArrayList<Content> getMyVodFavorite() {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from favoriteProgram";
		ArrayList<Content> list = new ArrayList<Content>();
		Cursor cursor = helper.getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Content content = new Content();
			content.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
			content.setId(cursor.getInt(cursor.getColumnIndex("contentId")));
			content.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
			content.setCreated(cursor.getString(cursor.getColumnIndex("createdTime")));
			content.setImgUrl(cursor.getString(cursor.getColumnIndex("imgURL")));
			content.setTitle(cursor.getString(cursor.getColumnIndex("contentName")));
			content.setVideoLength(cursor.getInt(cursor.getColumnIndex("videoLength")));
			list.add(content);
		}
		cursor.close();
		return list;
	}

	/**
	 * playTime is stored as quoted, escaped text next to the name and image URL. The statement is
	 * printed to standard output before it runs.
	 */
	public static void addTVProgramFavorite(TVProgramCategory cate) {
		if (cate == null) {
			return;
		}
		String sql = "insert into favoriteCategory(categoryId,categoryName,imgURL,playTime) " + "values("
				+ cate.getId() + ",'" + escape(cate.getName()) + "','" + escape(cate.getImageUrl()) + "','" + escape(cate.getPlayTime()) + "')";
		System.out.println(sql);
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}

	public static void removeTVProgramFavorite(TVProgramCategory cate) {
		if (cate == null) {
			return;
		}
		String sql = "delete from favoriteCategory where categoryId=" + cate.getId();
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}

	public static boolean isTVFavorite(TVProgramCategory cate) {
		if (cate != null) {
			SQLiteOpenHelper helper = PandaPartnerApplication
					.getDatabaseHelper();
			// Matches on categoryId only, the same key that removeTVProgramFavorite deletes by.
			String sql = "select count(*) from favoriteCategory where categoryId=" + cate.getId();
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
	 * Maps categoryId back to the category's id and restores name, play time and image URL. An
	 * empty table gives an empty list.
	 */
	public static ArrayList<TVProgramCategory> getMyTVProgramCategory() {
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from favoriteCategory";
		ArrayList<TVProgramCategory> list = new ArrayList<TVProgramCategory>();
		Cursor cursor = helper.getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			TVProgramCategory cate = new TVProgramCategory();
			cate.setId(cursor.getInt(cursor.getColumnIndex("categoryId")));
			cate.setName(cursor.getString(cursor.getColumnIndex("categoryName")));
			cate.setPlayTime(cursor.getString(cursor.getColumnIndex("playTime")));
			cate.setImageUrl(cursor.getString(cursor.getColumnIndex("imgURL")));
			list.add(cate);
		}
		cursor.close();
		return list;
	}

	// Doubles single quotes so a text value stays inside its SQL literal
	private static String escape(Object value) {
		// A null value becomes the text "null" through String.valueOf before quotes are doubled.
		return String.valueOf(value).replace("'", "''");
	}

}
