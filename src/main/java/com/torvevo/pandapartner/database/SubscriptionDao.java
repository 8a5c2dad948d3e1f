/*
 * Reads and writes Category rows in the SQLite table "subscription", with updates and deletes
 * matched on the categoryId column. The writable database is taken once from the helper in the
 * constructor and shared by every method. Each write runs in its own transaction. On an exception
 * it prints the error, skips setTransactionSuccessful so that endTransaction rolls back, and
 * returns whatever count it had so far, usually 0. queryAll turns rows back into Category objects
 * through getCategoryByCursor, ordered from the oldest lastModifyTime.
 */
package com.torvevo.pandapartner.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevo.pandapartner.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDao {

	private SQLiteDatabase db;

	public SubscriptionDao(SQLiteOpenHelper dbHelper) {
		this.db = dbHelper.getWritableDatabase();
	}

	/**
	 * 添加一组栏目
	 */
	public long insertList(List<Category> list) {

		// This is the sum of what insert returns for each row, a row id or -1, not a count of
		// rows. It is 0 for a null or empty list.
		long result = 0;

		if (list == null || list.isEmpty()) {
			return result;
		}
		try {
			// The whole list goes into one transaction, so a thrown exception leaves none of its
			// rows inserted.
			db.beginTransaction();
			for (Category c : list) {
				ContentValues cv = new ContentValues();
				cv.put("categoryId", c.getId());
				cv.put("categoryName", c.getName());
				cv.put("isFixed", c.isFixed());
				cv.put("isShow", c.isShow());
				cv.put("isSubscribe", c.isSubscribe());
				// showOrder is always written as 0, both here and in modifyByCategoryId.
				cv.put("showOrder", 0);
				cv.put("lastModifyTime", c.getLastModifyTime());

				result += db.insert("subscription", null, cv);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * 通过categoryId删除订阅
	 */
	public int deleteById(int id) {
		int result = 0;
		db.beginTransaction();
		try {
			String whereClause = "categoryId= ?";
			String[] whereArgs = { String.valueOf(id) };
			// Returns the number of rows removed, which is 0 when no row has this categoryId.
			result = db.delete("subscription", whereClause,
					whereArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 删除所有订阅栏目
	 */
	public int deleteAll() {
		int result = 0;
		db.beginTransaction();
		try {
			result = db.delete("subscription", null, null);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 更新数据，通过categoryId
	 */
	public int modifyByCategoryId(Category c) {
		int result = 0;

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("categoryId", c.getId());
			values.put("categoryName", c.getName());
			values.put("isFixed", c.isFixed());
			values.put("isShow", c.isShow());
			values.put("isSubscribe", c.isSubscribe());
			values.put("showOrder", 0);

			values.put("lastModifyTime", c.getLastModifyTime());

			String whereClause = "categoryId= ?";
			String[] whereArgs = { String.valueOf(c.getId()) };
			// Every column of each matching row is overwritten. The return value is the number of
			// rows changed, 0 if the category is not stored.
			result = db.update("subscription", values,
					whereClause, whereArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * 更新栏目名称
	 */
	public int modify(Category c) {
		int result = 0;

		db.beginTransaction();
		try {
			// Only categoryId and categoryName are written, so the flags, order and time stay as
			// stored.
			ContentValues values = new ContentValues();
			values.put("categoryId", c.getId());
			values.put("categoryName", c.getName());

			String whereClause = "categoryId= ?";
			String[] whereArgs = { String.valueOf(c.getId()) };
			result = db.update("subscription", values,
					whereClause, whereArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * 查询数据库中的订阅
	 */
	public List<Category> queryAll() {

		Cursor cursor = null;
		String sql = "SELECT * FROM subscription ORDER BY lastModifyTime ASC";
		List<Category> list = new ArrayList<Category>();

		try {
			cursor = db.rawQuery(sql, null);
			// If an exception occurs mid-read, the list keeps the rows already added, and the
			// cursor is still closed in finally.
			while (cursor.moveToNext()) {
				Category c = getCategoryByCursor(cursor);
				list.add(c);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 根据cursor获取Category对象
	 */
	private Category getCategoryByCursor(Cursor cursor) {
		// showOrder and lastModifyTime are not copied into the Category. The three flags are
		// passed on as the stored integers.
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		int categoryId = cursor.getInt(cursor
				.getColumnIndex("categoryId"));
		String categoryName = cursor.getString(cursor
				.getColumnIndex("categoryName"));
		int isFixed = cursor.getInt(cursor
				.getColumnIndex("isFixed"));
		int isShow = cursor.getInt(cursor
				.getColumnIndex("isShow"));
		int isSubscribe = cursor.getInt(cursor
				.getColumnIndex("isSubscribe"));

		Category c = new Category();
		c.set_id(_id);
		c.setId(categoryId);
		c.setName(categoryName);
		c.setFixed(isFixed);
		c.setShow(isShow);
		c.setSubscribe(isSubscribe);

		return c;
	}
}
