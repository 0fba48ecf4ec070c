/*
 * Stores Activity records in a local SQLite table and reads them back. Each public method opens
 * its own database through a fresh DBHelper and closes it before returning. insertActivities adds
 * rows one at a time through insertActivity, deleteAllActivities empties the table, and
 * getActivities rebuilds Activity objects from the four stored columns.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.garreza.api.domain.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityManager {
	private String table = GlobalConstant.DB_VALUES.TABLE_ACITITY;

	/**
	 * Builds a new helper on every call, so each operation below opens and closes its own
	 * connection instead of sharing one; the name and version come from GlobalConstant and the
	 * cursor factory is null.
	 */
	private DBHelper getDBHelper(Context context) {
		return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME,
		        null, GlobalConstant.DB_VALUES.DB_VERSION);
	}

	/**
	 * 保存活动列表
	 * 
	 * @param activities
	 *            活动列表
	 * @param context
	 *            上下文参数
	 * @return 如果全部保存成功，返回true，如果部分保存错误或者全部保存错误返回false
	 */
	public boolean insertActivities(List<Activity> activities, Context context) {
		Boolean result = false;
		// A null or empty list returns false without touching the database.
		if (activities != null && activities.size() > 0) {
			result = true;
			for (Activity ac : activities) {
				// A failure does not stop the loop: every activity is still attempted, and one
				// failed row is enough to make the result false. For example, three activities
				// with the second failing leaves two rows inserted and returns false.
				if (!insertActivity(ac, context)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 向活动表插入一条活动
	 * 
	 * @param ac
	 *            活动中的对象
	 * @param context
	 * @return 成功或者失败
	 */
	private boolean insertActivity(Activity ac, Context context) {
		SQLiteDatabase sql = null;
		boolean result = false;
		if (ac != null) {
			try {
				DBHelper dbHelper = getDBHelper(context);
				sql = dbHelper.getWritableDatabase();
				// The argument order must match the column list in the statement: activity_id,
				// type, activity_pic_url, url_or_id.
				Object[] obj = { ac.getActivityId(), ac.getType(),
				        ac.getActivityPicUrl(), ac.getUrlOrId() };
				sql.execSQL("insert into " + table
				        + " (activity_id,type,activity_pic_url,url_or_id) values(?,?,?,?);",
				        obj);
				result = true;
			} catch (Exception e) {
				// Any failure in opening or inserting reports false, and the finally block still
				// closes the database.
				return false;
			} finally {
				try {
					if (sql != null) {
						sql.close();
					}
				} catch (Exception e) {

				}
			}
		}
		// A null activity skips the insert and returns false.
		return result;
	}

	/**
	 * 删除表中的所有活动
	 * 
	 * @param context
	 * @return 有记录被删除时返回true
	 */
	public boolean deleteAllActivities(Context context) {
		boolean result = false;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getWritableDatabase();
			// A null where clause deletes every row, and the deleted count decides the result, so
			// an already empty table returns false.
			int value = sql.delete(table, null, null);
			if (value > 0) {
				result = true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (sql != null) {
					sql.close();
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 从数据库中获取所有的活动
	 * 
	 * @param context
	 * @return 所有的活动列表，没有数据或出错时返回null
	 */
	public List<Activity> getActivities(Context context) {
		Cursor cursor = null;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			String[] fields = { "activity_id", "type", "activity_pic_url", "url_or_id" };
			sql = dbHelper.getReadableDatabase();

			cursor = sql
			        .query(table, fields, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				List<Activity> activities = new LinkedList<Activity>();
				// The loop is bounded by the row count and advances with moveToNext; the query
				// passes no ordering, so rows come back in whatever order SQLite returns them.
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToNext()) {
						Activity activity = new Activity();
						// An error on one row is printed and that row is dropped, so the list can
						// be shorter than the row count.
						try {
							activity.setActivityId(cursor.getLong(0));
							// type is stored as an int column and narrowed back to a byte.
							activity.setType((byte) cursor.getInt(1));
							activity.setActivityPicUrl(cursor.getString(2));
							activity.setUrlOrId(cursor.getString(3));
							activities.add(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return activities;
			}
		} catch (Exception e) {

		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (sql != null) {
					sql.close();
				}
			} catch (Exception e) {

			}
		}
		// Callers cannot tell an empty table from a failed read, because both end here.
		return null;
	}
}
