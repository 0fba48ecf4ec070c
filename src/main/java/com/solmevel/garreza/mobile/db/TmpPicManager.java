/*
 * Stores bitmaps as PNG blobs in a SQLite table, keyed by picture name, and can read one back by
 * name, count the rows, clear the table or trim it to a size limit. Each public method builds its
 * own DBHelper, opens a database and closes it before returning, so no connection is shared
 * between calls. The fields hold only the table name and the trim limits. Trimming chains
 * getPicCount, then getHeadtestPics to find the lowest ids, then getWhereArgs and getIdsArray to
 * build a parameterised IN clause. Failures are swallowed and surface only as false, null or -1
 * return values.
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

/**
 * 管理临时图片的数据库类
 */
public class TmpPicManager{

        private String table = GlobalConstant.DB_VALUES.TABLE_TMP_PIC;
        /**
         * Row count above which deleteFitablePics trims. It then removes the excess plus deleteNum
         * more rows, which leaves deleteNum rows below this limit (14 of 20).
         */
        private int maxPicCount = 20;
        private int deleteNum = 6;

	
	/**
	 *  插入临时图片
	 * @param picName
	 * @param bm
	 * @param context
	 * @return
	 */
	public boolean insertTmpPicDO(String picName,Bitmap bm,Context context){
		boolean isInsertSuc=false;
		// A null or recycled bitmap cannot be compressed, so this returns false before any
		// database is opened.
		if(bm==null||bm.isRecycled()){
			return Boolean.FALSE;
		}
		SQLiteDatabase db=null;
		try{
			DBHelper dbHelper=new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME,null,
					GlobalConstant.DB_VALUES.DB_VERSION);
			db=dbHelper.getWritableDatabase();
			ContentValues values=new ContentValues();
			ByteArrayOutputStream os = new ByteArrayOutputStream();  
			// PNG is lossless, so Bitmap.compress ignores the 85 quality value here.
			bm.compress(Bitmap.CompressFormat.PNG, 85, os);
			values.put("pic_name", picName);
			values.put("bm_content", os.toByteArray());			
			long insertedId=db.insert(table, null, values);
			// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
			if(insertedId>0){
				isInsertSuc=true;
			}
		}catch(Throwable e){
		}finally{
			if(db!=null){
				try{
					db.close();
				}catch(Exception e){}
			}
		}
		return isInsertSuc;
	}
        /**
         * Each call returns a fresh helper; callers close the database they open from it in their
         * own finally block.
         */
        public DBHelper getDBHelper(Context context){
            return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME,null,
                            GlobalConstant.DB_VALUES.DB_VERSION);
        }
	/**
	 * 根据图片名称查询出图片
	 * @param picName
	 * @param context
	 * @return
	 */
	public Bitmap getPicByName(String picName,Context context){
		Bitmap bmImg=null;
		if(StringUtil.isBlank(picName)){
			return bmImg;
		}
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			DBHelper dbHelper=getDBHelper(context);
			db=dbHelper.getReadableDatabase();
			String[] columns = {
					        "pic_name",
					        "bm_content",
					};
			// Matches pic_name exactly. If several rows share a name, only the first row the
			// cursor yields is decoded.
			cursor = db.query(table, columns, "pic_name=?", new String[]{picName},null, null, null);
			if(cursor!=null&&cursor.getCount()>0){
				if(cursor.moveToFirst()){
					byte[] bm_content=cursor.getBlob(cursor.getColumnIndex("bm_content"));
					bmImg = BitmapFactory.decodeByteArray(bm_content, 0, bm_content.length);
				}
			}
		}catch(Throwable e){
			// Any failure, including a blob that cannot be decoded, gives null, the same result as
			// a name that is not found.
			bmImg=null;
		}finally{
			try{
				if(db!=null){
					db.close();
				}
				if(cursor!=null){
					cursor.close();
				}
			}catch(Exception e){}
		}
		return bmImg;
	}
	/**
	 * 删除表里的所有图片
	 * @param context
	 * @return
	 */
	public boolean deleteAllPics(Context context){
		boolean isSuc=false;
		SQLiteDatabase db=null;
		try{
			DBHelper dbHelper=getDBHelper(context);
			db=dbHelper.getWritableDatabase();
			int deleteNums=db.delete(table, null, null);
			// An already empty table also gives false, even though nothing failed.
			if(deleteNums>0){
				isSuc=true;
			}
		}catch(Exception e){
		}finally{
			if(db!=null){
				try{
					db.close();
				}catch(Exception e){}
			}
		}
		return isSuc;
	}
	/**
	 * 图片数超过上限时删除id最小的若干图片
	 * @param context
	 * @return
	 */
	public boolean deleteFitablePics(Context context){
		boolean isSuc=true;
		SQLiteDatabase db=null;
		try{
			int picCount=getPicCount(context);
			System.out.println("临时图片总数为:"+picCount);
			// A count of 0, or -1 from a failed count, is treated as nothing to trim and returns
			// true.
			if(picCount<=0){
				return isSuc;
			}
			if(picCount>maxPicCount){
				// For example, 25 rows with a limit of 20 and deleteNum of 6 gives 5 + 6 = 11, so
				// the 11 lowest ids are removed and 14 rows remain.
				int reserveNum=(picCount-maxPicCount)+deleteNum;
				long[] deleteIds=getHeadtestPics(reserveNum,context);				
				System.out.println("取得临时图片里需要删除的图片Ids:"+deleteIds);
				String[] args=getWhereArgs(deleteIds);
				String deleteIdsStr=getIdsArray(deleteIds);
				DBHelper dbHelper=getDBHelper(context);
				db=dbHelper.getWritableDatabase();
				//删除id最小的前几条
				int deleteNums=db.delete(table, " id in ("+deleteIdsStr+")", args);				
				if(deleteNums<=0){
					isSuc=false;
				}else{
                                    isSuc=true;
                                }
			}
		}catch(Exception e){
			isSuc=false;
		}finally{
			if(db!=null){
				try{
					db.close();
				}catch(Exception e){}
			}
		}
		return isSuc;
	}
	private String getIdsArray(long[] deleteIds){
		String idsArr="";
		if(deleteIds!=null&&deleteIds.length>0){			
			StringBuffer buffer=new StringBuffer();
			for(int i=0;i<deleteIds.length;i++){
				buffer.append("?,");
			}
			// Drops the trailing comma, so 3 ids become "?,?,?".
			idsArr=buffer.subSequence(0, buffer.length()-1).toString();
		}
		return idsArr;
	}
	private String[] getWhereArgs(long[] deleteIds){
		String[] strArgs=null;
		if(deleteIds!=null&&deleteIds.length>0){
			strArgs=new String[deleteIds.length];
			int index=0;
			for(long deleteId:deleteIds){
				// The ids are turned into strings because delete binds its whereArgs as String
				// values.
				strArgs[index]=""+deleteId;
				index++;
			}
		}
		return strArgs;
		
	}
	/**
	 * 取得该需要删除的图片ids
	 * @param reserveNum
	 * @param context
	 * @return
	 */
	private long[] getHeadtestPics(int reserveNum,Context context){
		SQLiteDatabase db=null;
		Cursor cursor=null;
		long[] ids=null;
		try{
			DBHelper dbHelper=getDBHelper(context);
			db=dbHelper.getReadableDatabase();
			// Ascending id order with a limit of reserveNum, so only the rows with the smallest
			// ids are selected.
			cursor=db.query(table, new String[]{"id"}, null, null, null, null, " id asc ", reserveNum+"");
			if(cursor.getCount()>0){
				ids=new long[cursor.getCount()];
				for(int i=0;i<cursor.getCount();i++){
					if(cursor.moveToNext()){
						ids[i]=cursor.getLong(0);
					}
				}
			}
		}catch(Throwable e){
			ids=null;
		}finally{
			try{
				if(cursor!=null){
					cursor.close();
				}
				if(db!=null){
					db.close();
				}
			}catch(Exception e){}
		}
		return ids;
	}
	/**
	 * 查询该表有多少条记录
	 * @param context
	 * @return
	 */
	public int getPicCount(Context context){
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			DBHelper dbHelper=getDBHelper(context);
			db=dbHelper.getReadableDatabase();
			cursor=db.query(table, null, null, null, null, null, null);			
			// Counts by fetching every row. Returns -1 on failure so callers can tell a failure
			// apart from an empty table.
			return cursor.getCount();
		}catch(Throwable e){
			return -1;
		}finally{
			try{
				if(cursor!=null){
					cursor.close();
				}
				if(db!=null){
					db.close();
				}
			}catch(Exception e){}
		}
	}

}
