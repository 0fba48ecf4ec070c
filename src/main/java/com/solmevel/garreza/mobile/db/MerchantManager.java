/*
 * Caches merchant records in a SQLite table and trims the table to a size cap. Each public method
 * builds its own helper, opens a database handle, runs one statement and closes the handle in
 * finally, so no connection is shared between calls. Failures are swallowed and reported as false,
 * null or -1 rather than thrown. Trimming runs in order: count the rows, fetch the lowest ids,
 * build placeholders and matching string arguments, then delete those ids. A lookup by merchant id
 * returns the row with the highest id.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.garreza.api.domain.Merchant;

/**
 * 此类的功能是对商家详情进行各种命令的操作
 */
public class MerchantManager {

	/**
	 * 查询库中能够容纳的总店铺个数
	 */
	public int maxMerchantLimit = 250;

	/**
	 * 每当超过250时，一次性删除多少
	 */
	public int deleteNumPer = 50;

	/**
	 * 数据库表名
	 */
	private String table = GlobalConstant.DB_VALUES.TABLE_MERCHANT;

	/**
	 * 获得帮助类
	 * 
	 * @param context
	 * @return
	 */
	private DBHelper getDBHelper(Context context) {
		// A new helper is created on every call, and each caller closes the database it opens from
		// it.
		return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME, null,
				GlobalConstant.DB_VALUES.DB_VERSION);
	}

	/**
	 * 插入商家详情记录
	 * 
	 * @param merchant
	 * @param context
	 */
	public boolean insertMerchantRecord(Merchant merchant, Context context) {
		boolean result = false;
		if (merchant != null) {
			SQLiteDatabase db = null;
			try {
				DBHelper helper = getDBHelper(context);
				db = helper.getWritableDatabase();
				// The nine placeholders match the nine entries of params in order. The id column
				// is not supplied here, yet lookups and trimming both order rows by it.
				String sql = "insert into " + table
						+ "(merchant_id,nick,shop_type,shop_id,shop_level,brand_pic_url,category_id,description,share_url) values(?,?,?,?,?,?,?,?,?);";
				Object[] params = { merchant.getMerchantId(), merchant.getNick(),
						merchant.getShopType(), merchant.getShopId(), merchant.getShopLevel(),
						merchant.getBrandPicUrl(), merchant.getCategoryId(),
						merchant.getDescription(), merchant.getShareUrl() };
				db.execSQL(sql, params);
				result = true;
			} catch (Exception e) {
				// Any failure, such as a SQL error or an unusable context, yields false instead of
				// an exception.
				result = false;
			} finally {
				try {
					if (db != null) {
						db.close();
					}
				} catch (Exception e) {}
			}
		}
		return result;
	}

	/**
	 * 根据商家的ID查询商家详情
	 * 
	 * @param merchantId
	 * @param context
	 * @return
	 */
	public Merchant getMerchantByMerchantId(Long merchantId, Context context) {
		Merchant result = null;
		if (merchantId != null) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				DBHelper helper = getDBHelper(context);
				String[] columns = { "merchant_id", "nick", "shop_type", "shop_id", "shop_level",
						"brand_pic_url", "category_id", "description", "share_url" };
				String selection = " merchant_id=?";
				// The Long is passed as its decimal string, e.g. 42 becomes "42".
				String[] selectionArgs = { merchantId + "" };
				db = helper.getReadableDatabase();
				// Descending id with limit 1 picks the highest-id row when several rows share a
				// merchant id.
				cursor = db.query(table, columns, selection, selectionArgs, null, null,
						" id desc ", " 1 ");
				System.out.println("店铺详情数据查询");
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					System.out.println("查询到店铺数据详情:" + cursor.getLong(0));
					result = new Merchant();
					// Cursor indexes follow the order of the columns array, so reordering that
					// array means reordering these getters too.
					result.setMerchantId(cursor.getLong(0));
					result.setNick(cursor.getString(1));
					result.setShopType(cursor.getString(2));
					result.setShopId(cursor.getLong(3));
					result.setShopLevel(cursor.getLong(4));
					result.setBrandPicUrl(cursor.getString(5));
					result.setCategoryId(cursor.getLong(6));
					result.setDescription(cursor.getString(7));
					result.setShareUrl(cursor.getString(8));
				}
			} catch (Exception e) {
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
		}
		return result;
	}

	/**
	 * 删除多余的店铺详情数据
	 * 
	 * @return
	 */
	public boolean deleteFitableMerchants(Context context) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			int merchantCount = getMerchantsCount(context);
			System.out.println("merchantCount:" + merchantCount);
			// Example: 270 rows with a limit of 250 and deleteNumPer of 50 gives reminder 270 -
			// 250 + 50 = 70. The 70 lowest ids are deleted and 200 rows remain, which leaves
			// headroom before the next trim.
			if (merchantCount > 0 && merchantCount > maxMerchantLimit) {
				int reminder = merchantCount - maxMerchantLimit + deleteNumPer;
				long[] ids = getHeadtestMerchants(reminder, context);
				System.out.println("需要删除的商家详情Ids:" + ids);
				// Both helpers take the same array, so the number of placeholders always equals
				// the number of arguments.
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
	 * 删除店家的全部缓存
	 * 
	 * @param context
	 * @return
	 */
	public boolean deleteAllMerchants(Context context) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			DBHelper helper = getDBHelper(context);
			db = helper.getWritableDatabase();
			// A null where clause deletes every row. The result is also false when the table was
			// already empty, not only on error.
			int count = db.delete(table, null, null);
			result = count > 0;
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
	 * 查询数据库中店铺的记录数
	 * 
	 * @param context
	 * @return
	 */
	public int getMerchantsCount(Context context) {
		// -1 marks a failure, distinct from 0 for an empty table. deleteFitableMerchants treats
		// both as nothing to trim.
		int result = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DBHelper helper = getDBHelper(context);
			db = helper.getReadableDatabase();
			// Counts the rows by querying every row and column and reading the cursor size.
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
			// Drops the trailing comma, e.g. three ids give "?,?,?". A null or empty array yields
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
	private long[] getHeadtestMerchants(int reminder, Context context) {
		long[] result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DBHelper helper = getDBHelper(context);
			db = helper.getReadableDatabase();
			String[] columns = { "id" };
			// Ascending id with this limit returns the oldest rows first, at most reminder of
			// them.
			String orderBy = " id asc ";
			String limit = reminder + "";
			cursor = db.query(table, columns, null, null, null, null, orderBy, limit);
			// Stays null when no rows match.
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
