/*
 * Stores and reads merchant brand rows in one cached table, grouped by an area type value. Each
 * public method gets a new DBHelper, opens the database, does a single operation and closes the
 * database in a finally block, so no connection is held between calls. Errors are caught: write
 * methods return false, and getBriefMerchants returns null, which it also returns when no rows
 * match. insertMerchantBrands loops over insertMerchantBrand, and deleteMerchantBrandsByAreaType
 * first calls getBriefMerchants to decide whether anything needs deleting.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.garreza.api.domain.BriefMerchant;

import java.util.LinkedList;
import java.util.List;

/**
 * 随机商户本地缓存服务 也可以做为热门商户使用
 */
public class MerchantBrandManager {

    private String table = GlobalConstant.DB_VALUES.TABLE_MERCHANT_BRAND;

    /**
     * Uses DB_NAME and DB_VERSION from constants. If the file does not exist yet, the first
     * database open through this helper runs DBHelper.onCreate and creates every table.
     */
    private DBHelper getDBHelper(Context context) {
        return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME, null, GlobalConstant.DB_VALUES.DB_VERSION);
    }

    /**
     * Returns false straight away for a null merchant, without opening the database.
     */
    public boolean insertMerchantBrand(BriefMerchant bMerchant, Context context, int areaType) {
        boolean ret = Boolean.FALSE;
        SQLiteDatabase sqliteDatabase = null;
        if (bMerchant != null) {
            try {
                DBHelper dbHelper = getDBHelper(context);
                sqliteDatabase = dbHelper.getWritableDatabase();
                // Values are bound in column-list order: merchant_id, brand_pic_url,
                // merchant_name, area_type. Binding with ? placeholders keeps quotes in names from
                // breaking the statement.
                Object[] bindArgs = new Object[] {bMerchant.getMerchantId(),
                        bMerchant.getBrandPicUrl(), bMerchant.getMerchantName(), areaType};
                sqliteDatabase.execSQL("insert into " + table
                        + " (merchant_id,brand_pic_url,merchant_name,area_type) values(?,?,?,?);", bindArgs);
                ret = Boolean.TRUE;
            } catch (Exception e) {
                ret = Boolean.FALSE;
            } finally {
                // An error while closing is ignored so that it does not change ret.
                if (sqliteDatabase != null) {
                    try {
                        sqliteDatabase.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns false for a null or empty list. Otherwise it keeps inserting after a failure,
     * opening and closing the database once per element, and returns true only if every insert
     * succeeded. For example, with the list [A, null, B], A and B are inserted, the null entry
     * returns false, and the result is false.
     */
    public boolean insertMerchantBrands(Context context, List<BriefMerchant> merchantBrands,
            int areaType) {
        if (merchantBrands != null && merchantBrands.size() > 0) {
            boolean ret = Boolean.TRUE;
            for (BriefMerchant bm : merchantBrands) {
                if (!insertMerchantBrand(bm, context, areaType)) {
                    ret = Boolean.FALSE;
                }
            }
            return ret;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Returns true when the area has no rows, since getBriefMerchants returns null and there is
     * nothing to delete. It also returns true when the delete removes at least one row. It returns
     * false when the delete removes none or an exception is thrown. For example, areaType 2 with 5
     * stored rows makes delete return 5, so the result is true.
     */
    public boolean deleteMerchantBrandsByAreaType(int areaType, Context context) {
        boolean ret = Boolean.FALSE;
        SQLiteDatabase sqliteDatabase = null;
        try {
            DBHelper dbHelper = getDBHelper(context);
            sqliteDatabase = dbHelper.getWritableDatabase();
            List<BriefMerchant> tmpMerchants = getBriefMerchants(areaType, context);
            if (tmpMerchants != null && tmpMerchants.size() > 0) {
                // The int is turned into a string with + "" because selection arguments are passed
                // as strings.
                int affectRow = sqliteDatabase.delete(table, "area_type=?", new String[] {areaType
                        + ""});
                if (affectRow <= 0) {
                    ret = Boolean.FALSE;
                } else {
                    ret = Boolean.TRUE;
                }
            } else {
                ret = Boolean.TRUE;
            }
        } catch (Exception e) {
            ret = Boolean.FALSE;
        } finally {
            if (sqliteDatabase != null) {
                try {
                    sqliteDatabase.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * 清除随机商户和热门商户
     */
    public boolean deleteMerchantBrands(Context context) {
        SQLiteDatabase sqliteDatabase = null;
        try {
            DBHelper dbHelper = getDBHelper(context);
            sqliteDatabase = dbHelper.getWritableDatabase();
            // A null where clause deletes every row, whatever its area type. The row count is not
            // checked, so clearing an empty table still returns true.
            sqliteDatabase.delete(table, null, null);
            // The finally block still runs and closes the database before this value reaches the
            // caller.
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        } finally {
            if (sqliteDatabase != null) {
                try {
                    sqliteDatabase.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns a new list with one BriefMerchant per matching row, in cursor order. There is no
     * ORDER BY, so SQLite sets that order. It returns null when no row matches or any step throws.
     */
    public List<BriefMerchant> getBriefMerchants(int areaType, Context context) {
        DBHelper dbHelper;
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;
        try {
            dbHelper = getDBHelper(context);
            // A single array entry that holds comma-separated names. query joins the array into
            // the SELECT list, so the cursor still has four columns, at indexes 0 to 3.
            String[] filedNames = new String[] {"merchant_id,brand_pic_url,merchant_name,area_type"};
            sqliteDatabase = dbHelper.getReadableDatabase();
            cursor = sqliteDatabase.query(table, filedNames, "area_type=?", new String[] {areaType
                    + ""}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                List<BriefMerchant> ret = new LinkedList<BriefMerchant>();
                // The cursor starts before the first row, so the first moveToNext moves to row 0.
                // The count bound plus the moveToNext check stop the loop at the last row.
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToNext()) {
                        BriefMerchant bm = new BriefMerchant();
                        // Indexes 0 to 2 follow the order of the SELECT list: merchant_id,
                        // brand_pic_url, merchant_name.
                        bm.setMerchantId(cursor.getLong(0));
                        bm.setBrandPicUrl(cursor.getString(1));
                        bm.setMerchantName(cursor.getString(2));
                        ret.add(bm);
                    }
                }
                return ret;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed before its database. Both closes share one try, so if closing
            // the cursor throws, the database is not closed.
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (sqliteDatabase != null) {
                    sqliteDatabase.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
