/*
 * Keeps the logged-in user's UserDO as a row in the user table and reads back the newest row.
 * insertUserRecord flattens booleans to 1/0 and id lists to comma-separated text through
 * toDBAttributes, and existsUser reverses this with toListIds. Insert does not remove older rows;
 * existsUser picks the highest id, and deleteAllUser empties the table. Each call opens and closes
 * its own database, and errors surface only as false or null.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储和查询当前登陆用户信息的数据库管理类
 */
public class UserManager {
	private String table = GlobalConstant.DB_VALUES.TABLE_USER;

    private DBHelper getDBHelper(Context context) {
        return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME, null,
                GlobalConstant.DB_VALUES.DB_VERSION);
    }
    
    public boolean insertUserRecord(UserDO userDO,Context context){
    	SQLiteDatabase db = null;
        try {
            DBHelper dbHelper = getDBHelper(context);
            db = dbHelper.getWritableDatabase();
            // The 13 values are bound by position to the column list in the SQL below, so a new
            // column needs both the array size and the statement changed.
            Object[] parameters= new Object[13];
            parameters[0]=userDO.getUserId();
            parameters[1]=userDO.getToken();
            // Booleans are stored as 1 or 0, and existsUser reads them back by comparing with 1.
            parameters[2]=(userDO.isRegister()?1:0);
            parameters[3]=userDO.getAccountType();
            parameters[4]=userDO.getScore();
            parameters[5]=userDO.getTbNick();
            parameters[6]=(userDO.isTaobaoBound()?1:0);
            parameters[7]=toDBAttributes(userDO.getMyCardIds());
            parameters[8]=toDBAttributes(userDO.getMyFavIds());
            parameters[9]=toDBAttributes(userDO.getMySubIds());
            parameters[10]=userDO.getAvatar();
            parameters[11]=userDO.getNick();
            parameters[12]=userDO.getMail();
            StringBuffer sql=new StringBuffer();
            sql.append("insert into ").append(table).append(" (user_id,token,is_register," +
            		"account_type,score,tb_nick,is_taobao_bound,my_card_ids,my_fav_ids,my_sub_ids," +
            		"avatar,nick,mail) values(?,?,?,?,?,?,?,?,?,?,?,?,?);");
            db.execSQL(sql.toString(),parameters);
            // Returns true once execSQL runs without throwing; any exception falls through to
            // false.
            return Boolean.TRUE;
        }catch (Exception ex) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception exception) {
            }
        }
        return false;
    }
    private String toDBAttributes(List<Long> myIds) {
		String attrs="";
		if(myIds!=null&&myIds.size()>0){
			StringBuilder builder=new StringBuilder();
			for(Long myId:myIds){
				builder.append(""+myId).append(",");
			}
			// For example, [3, 7, 9] becomes "3,7,9". A null or empty list gives "", which
			// toListIds reads back as an empty list.
			attrs=builder.substring(0,builder.length()-1).toString();
		}
		return attrs;
	}
	private List<Long> toListIds(String myIds) {
		List<Long> myAttrIds=new ArrayList<Long>();
		if(StringUtil.isBlank(myIds)){
			return myAttrIds;
		}
		// For example, "3,,x,9" gives [3, 9]: blank entries are skipped and entries that do not
		// parse are dropped.
		String[] attrs=myIds.split(",");
		if(attrs!=null&&attrs.length>0){
			for(String attr:attrs){
				if(StringUtil.isBlank(attr)){
					continue;
				}
				try {
					myAttrIds.add(Long.parseLong(attr));
				} catch (Exception e) {
					continue;
				}
			}
		}
		return myAttrIds;
	}

    /**
     * 删除所有用户信息
     *
     * @param context
     * @return
     */
    public boolean deleteAllUser(Context context) {
        boolean isSuc = false;
        SQLiteDatabase db = null;
        try {
            DBHelper dbHelper = getDBHelper(context);
            db = dbHelper.getWritableDatabase();
            int deleteNums = db.delete(table, null, null);
            // An empty table also gives false.
            if (deleteNums > 0) {
                isSuc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return isSuc;
    }
    /**
     * 当前数据库是否存在登陆用户信息
     * @param context
     * @return
     */
    public UserDO existsUser(Context context) {
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		DBHelper dbHelper = getDBHelper(context);
    		db = dbHelper.getReadableDatabase();
    		String[] columns={
    				"user_id",
    				"token",
    				"is_register",
    				"account_type",
    				"score",
    				"tb_nick",
    				"is_taobao_bound",
    				"my_card_ids",
    				"my_fav_ids",
    				"my_sub_ids",
    				"avatar",
    				"nick",
    				"mail",
    		};
    		// Sorting by id descending with limit 1 picks the most recently inserted row.
    		cursor = db.query(table, columns, null, null, null, null, " id desc ", 1+"");
    		if(cursor!=null&&cursor.getCount()>0){
    			cursor.moveToFirst();
    			UserDO user=new UserDO();
    			// The numeric indexes follow the order of the columns array, so reordering one
    			// means reordering the other.
    			user.setUserId(cursor.getLong(0));
    			user.setToken(cursor.getString(1));
    			user.setRegister(cursor.getInt(2)==1);
    			user.setAccountType(cursor.getInt(3));
    			user.setScore(cursor.getLong(4));
    			user.setTbNick(cursor.getString(5));
    			user.setTaobaoBound(cursor.getInt(6)==1);
    			user.setMyCardIds(toListIds(cursor.getString(7)));
    			user.setMyFavIds(toListIds(cursor.getString(8)));
    			user.setMySubIds(toListIds(cursor.getString(9)));
    			user.setAvatar(cursor.getString(10));
    			user.setNick(cursor.getString(11));
    			user.setMail(cursor.getString(12));
    			return user;
    		}
    	} catch (Exception ex) {
    	} finally {
    		try {
    			if (cursor != null) {
    				cursor.close();
    			}
    			if (db != null) {
    				db.close();
    			}
    		} catch (Exception exception) {
    		}
    	}
		// Returns null when there is no row or the read failed.
		return null;
    }
}
