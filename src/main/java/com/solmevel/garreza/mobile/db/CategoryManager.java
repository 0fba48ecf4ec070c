/*
 * Keeps category id and name pairs in a local SQLite table. Each method builds its own DBHelper
 * and closes its handle and cursor in a finally block. insertCategories calls insertCategory once
 * per element, so every element opens and closes a separate handle. deleteAllCategories calls
 * getCategories first to check that rows exist before it clears the table.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.garreza.api.domain.Category;

import java.util.LinkedList;
import java.util.List;

public class CategoryManager {

	protected String table = GlobalConstant.DB_VALUES.TABLE_CARD_CATEGORY;

	private DBHelper getDBHelper(Context context) {
		return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME, null, GlobalConstant.DB_VALUES.DB_VERSION);
	}

	/**
	 * Returns null when the table is empty or the query fails, otherwise the rows in cursor order;
	 * a row that fails to read is skipped after its stack trace is printed.
	 */
	public List<Category> getCategories(Context context) {
		SQLiteDatabase sql = null;
		Cursor cursor = null;
		List<Category> categories = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			String[] columns = new String[] { "category_id", "category_name" };
			sql = dbHelper.getReadableDatabase();
			cursor = sql.query(table, columns, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				categories = new LinkedList<Category>();
				for (int index = 0; index < cursor.getCount(); index++) {
					if (cursor.moveToNext()) {
						try {
							Category category = new Category();
							category.setCategoryId(cursor.getLong(0));
							category.setCategoryName(cursor.getString(1));
							categories.add(category);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (null != cursor) {
					cursor.close();
				}
				if (null != sql) {
					sql.close();
				}
			} catch (Exception e) {
				// Ignore
			}
		}
		return categories;

	}

	/**
	 * Returns false for a null category or when the insert throws; the exception is swallowed.
	 */
	public boolean insertCategory(Category category, Context context) {
		boolean ret = Boolean.FALSE;
		SQLiteDatabase sql = null;
		if (category != null) {
			try {
				DBHelper dbHelper = getDBHelper(context);
				sql = dbHelper.getWritableDatabase();
				Object[] params = { category.getCategoryId(), category.getCategoryName() };
				sql.execSQL("insert into " + table + " (category_id,category_name) values(?,?);", params);
				ret = Boolean.TRUE;
			} catch (Exception e) {

			} finally {
				try {
					if (null != sql) {
						sql.close();
					}
				} catch (Exception ex) {

				}
			}
		}
		return ret;
	}

	/**
	 * Keeps inserting after a failure, so later categories are still tried; the result is true
	 * only for a non-empty list in which every insert succeeded, and a null element counts as a
	 * failure.
	 */
	public boolean insertCategories(List<Category> categories, Context context) {
		boolean ret = Boolean.FALSE;
		if (categories != null && categories.size() > 0) {
			ret = Boolean.TRUE;
			for (Category category : categories) {
				if (!insertCategory(category, context)) {
					ret = Boolean.FALSE;
				}
			}
		}
		return ret;
	}

	/**
	 * An empty table, or a getCategories failure that returns null, yields true without deleting
	 * anything; false comes from an exception or a delete that removes nothing.
	 */
	public boolean deleteAllCategories(Context context) {
		boolean ret = Boolean.TRUE;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getWritableDatabase();
			// 删除所有
			List<Category> categories = this.getCategories(context);
			if (categories != null && categories.size() > 0) {
				// A null where clause deletes all rows and returns the number removed.
				int result = sql.delete(table, null, null);
				if (result <= 0) {
					ret = Boolean.FALSE;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (null != sql) {
				try {
					sql.close();
				} catch (Exception ex) {

				}
			}
		}
		return ret;
	}

}
