/*
 * Stores bitmaps as PNG blobs keyed by name in a SQLite table and removes old entries. Every
 * method builds a fresh helper, opens the database and closes it in finally. Errors become false,
 * null, -1 or a possibly empty list instead of exceptions. A picture is read back by name from the
 * first matching row. Cleanup can delete every row, delete rows whose names are not in a keep
 * list, or trim the table to maxPicCount. Trimming deletes the lowest ids using the same count,
 * oldest-ids, placeholder and argument steps.
 */
package com.solmevel.garreza.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 持久化图片的增删改查方法类
 */
public class PersistentPicManager {

	/**
	 * 查询是那张表
	 */
	private String table = GlobalConstant.DB_VALUES.TABLE_PERSISTENT_PIC;

	/**
	 * 最大处理的图片数
	 */
	private int maxPicCount = 20;

	/**
	 * 每一次需要删除的图片数
	 */
	public int deleteNumPer = 6;

	/**
	 * 向持久化图片表写入持久化图片内容
	 * 
	 * @param picName
	 * @param bitmap
	 * @param context
	 */
	public boolean insertPersistentPicDO(String picName, Bitmap bitmap, Context context) {
		boolean success = false;
		// Recycled bitmaps are rejected before any database work, since compressing one would
		// fail.
		if (bitmap != null && !bitmap.isRecycled()) {
			SQLiteDatabase db = null;
			try {
				DBHelper helper = new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME, null,
						GlobalConstant.DB_VALUES.DB_VERSION);
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the encoder ignores the quality value 85 and stores the full
				// image.
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);
				values.put("pic_name", picName);
				values.put("bm_content", baos.toByteArray());
				// insert returns the new row id, or -1 on failure. Only a positive id counts as
				// success, and any thrown error leaves success false.
				long result = db.insert(table, null, values);
				if (result > 0) {
					success = true;
				}
			} catch (Throwable t) {} finally {
				if (db != null) {
					try {
						db.close();
					} catch (Exception e) {}
				}
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Each call yields a new helper, and each caller closes the database it opens from it.
	 */
	public DBHelper getDBHelper(Context context) {
		return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME, null,
				GlobalConstant.DB_VALUES.DB_VERSION);
	}

	/**
	 * 根据图片名称获得对应的bitmap
	 * 
	 * @param picName
	 * @param context
	 * @return
	 */
	public Bitmap getPicByName(String picName, Context context) {
		Bitmap bm = null;
		// A blank name returns null without opening the database.
		if (StringUtil.isBlank(picName)) {
			bm = null;
		} else {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				DBHelper helper = getDBHelper(context);
				db = helper.getReadableDatabase();
				String[] columns = { "pic_name", "bm_content" };
				String selection = "pic_name=?";
				String[] selectionArgs = { picName };
				// No order is given, so if several rows share a name, the first row the cursor
				// yields is decoded.
				cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					int picContentIndex = cursor.getColumnIndex("bm_content");
					byte[] temp = cursor.getBlob(picContentIndex);
					// decodeByteArray returns null for bytes it cannot decode, so a null result
					// may mean the picture is missing or unreadable.
					bm = BitmapFactory.decodeByteArray(temp, 0, temp.length);
				}
			} catch (Throwable t) {
				bm = null;
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
					if (db != null) {
						db.close();
					}
				} catch (Exception e) {}
			}
		}
		return bm;
	}

	/**
	 * 删除图片名不在集合中的图片
	 * 
	 * @param picNames
	 * @param context
	 */
	public boolean deleteHeadMost(List<String> picNames, Context context) {
		boolean success = false;
		SQLiteDatabase db = null;
		// A null or empty keep list deletes nothing and returns false rather than clearing the
		// table.
		if (picNames != null && picNames.size() > 0) {
			try {
				DBHelper helper = getDBHelper(context);
				db = helper.getWritableDatabase();
				StringBuilder sb = new StringBuilder();
				sb.append("pic_name not in (");
				String[] whereArgs = new String[picNames.size()];
				int index = 0;
				for (String picName : picNames) {
					sb.append("?,");
					whereArgs[index] = picName;
					index++;
				}
				// Example: names ["a","b"] give "pic_name not in (?,?)" with the arguments a and
				// b.
				String whereClause = sb.subSequence(0, sb.length() - 1).toString() + ")";
				int result = db.delete(table, whereClause, whereArgs);
				System.out.println("result->" + result);
				// Also false when every stored name is in the list, because nothing was deleted.
				if (result > 0) {
					success = true;
				}
			} catch (Throwable t) {} finally {
				if (db != null) {
					try {
						db.close();
					} catch (Exception e) {}
				}
			}
		}
		return success;
	}

	/**
	 * 删除表里的所有图片缓存
	 * 
	 * @param context
	 * @return
	 */
	public boolean deleteAllPics(Context context) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			DBHelper helper = getDBHelper(context);
			db = helper.getWritableDatabase();
			// A null where clause deletes every row. The method returns false when the table was
			// already empty.
			int result = db.delete(table, null, null);
			success = result > 0;
		} catch (Exception e) {
			success = false;
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {}
			}
		}
		return success;
	}

	/**
	 * 取得持久化图片的总数
	 * 
	 * @return
	 */
	public int getPicCount(Context context) {
		// -1 signals a failure, distinct from 0 for an empty table. deleteFitablePics treats both
		// as nothing to trim.
		int result = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DBHelper helper = getDBHelper(context);
			db = helper.getReadableDatabase();
			// Counts by querying every row and column and reading the cursor size.
			cursor = db.query(table, null, null, null, null, null, null);
			result = cursor.getCount();
		} catch (Throwable e) {
			result = -1;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {}
		}
		return result;
	}

	/**
	 * 取得图片头部前几条对应的ids
	 * 
	 * @return
	 */
	public List<String> getPicHeadMostIds(Context context, int headMostNum) {
		// Never null. After an error it holds whatever ids were read before the failure, possibly
		// none.
		List<String> result = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DBHelper helper = getDBHelper(context);
			db = helper.getReadableDatabase();
			String[] columns = { "id" };
			String orderBy = " id asc ";
			String limit = headMostNum + "";
			// Ascending id with the limit returns up to headMostNum of the oldest rows.
			cursor = db.query(table, columns, null, null, null, null, orderBy, limit);
			if (cursor != null) {
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToNext()) {
						// Ids are returned as strings, unlike getHeadtestPics, which returns
						// longs.
						String id = cursor.getString(0);
						result.add(id);
					}
				}
			}
		} catch (Throwable e) {} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {}
		}
		return result;
	}

	/**
	 * 删除多余的持久化图片数据
	 * 
	 * @return
	 */
	public boolean deleteFitablePics(Context context) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			int picCount = getPicCount(context);
			System.out.println("持久图片总数为:" + picCount);
			if (picCount > 0 && picCount > maxPicCount) {
				// Example: 23 pictures with a cap of 20 and deleteNumPer of 6 gives reminder 23 -
				// 20 + 6 = 9. The 9 lowest ids are deleted and 14 remain.
				int reminder = picCount - maxPicCount + deleteNumPer;
				long[] ids = getHeadtestPics(reminder, context);
				System.out.println("取得持久图片里需要删除的图片Ids:" + ids);
				// Both helpers take the same array, so the placeholder count matches the argument
				// count.
				String[] whereArgs = getWhereArgs(ids);
				String idsArray = getIdsArray(ids);
				DBHelper helper = getDBHelper(context);
				db = helper.getWritableDatabase();
				int count = db.delete(table, " id in (" + idsArray + ")", whereArgs);
				result = count > 0;
			} else {
				// 不满足删除个数的条件
				result = true;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {}
		}
		return result;
	}

	/**
	 * 私有工具方法，得到要删除记录的Ids
	 * 
	 * @param ids
	 * @return
	 */
	private String getIdsArray(long[] ids) {
		String result = "";
		if (ids != null && ids.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ids.length; i++) {
				sb.append("?,");
			}
			// Removes the trailing comma, e.g. two ids give "?,?". A null or empty array yields
			// "".
			result = sb.subSequence(0, sb.length() - 1).toString();
		}
		return result;
	}

	/**
	 * 私有工具方法，转换对应的参数
	 * 
	 * @param ids
	 * @return
	 */
	private String[] getWhereArgs(long[] ids) {
		String[] result = null;
		if (ids != null && ids.length > 0) {
			result = new String[ids.length];
			int index = 0;
			for (long id : ids) {
				// Each id becomes its decimal string, in the same order as the placeholders.
				result[index] = id + "";
				index++;
			}
		}
		return result;
	}

	/**
	 * 根据条数reminder获得对应的ids
	 * 
	 * @return
	 */
	private long[] getHeadtestPics(int reminder, Context context) {
		long[] result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DBHelper helper = getDBHelper(context);
			db = helper.getReadableDatabase();
			String[] columns = { "id" };
			String orderBy = " id asc ";
			String limit = reminder + "";
			// Ordering by ascending id with this limit selects the oldest rows first.
			cursor = db.query(table, columns, null, null, null, null, orderBy, limit);
			// Stays null when the table has no rows.
			if (cursor.getCount() > 0) {
				result = new long[cursor.getCount()];
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToNext()) {
						result[i] = cursor.getLong(0);
					}
				}
			}
		} catch (Throwable e) {
			result = null;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {}
		}
		return result;
	}
}
