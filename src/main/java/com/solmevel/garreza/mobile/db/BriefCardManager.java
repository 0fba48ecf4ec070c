/*
 * Keeps two SQLite card tables, one for MyBriefCard rows and one for BriefCard rows, each split by
 * an integer area type. Inserts go one row at a time, each opening and closing its own database
 * through a fresh DBHelper, and the list inserts loop over the single-row methods. Reads select
 * one area type in id order and turn rows back into objects, parsing end_date with the same
 * formatter used to write it. Deletes clear one area type from either table, or clear both tables
 * in deleteCard.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.MyBriefCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BriefCardManager {
	private String myBriefCardTable = GlobalConstant.DB_VALUES.TABLE_MY_BREF_CARD;
	protected String briefCardTable = GlobalConstant.DB_VALUES.TABLE_BREF_CARD;
	/**
	 * Every write and read of end_date uses this formatter, so stored text and parsed dates share
	 * one pattern; the pattern stops at seconds, so milliseconds are lost on the round trip.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private DBHelper getDBHelper(Context context) {
		return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME,
		        null, GlobalConstant.DB_VALUES.DB_VERSION);
	}

	/**
	 * 将一张卡券保存在数据库表中
	 * 
	 * @param myBriefCard
	 *            卡券对象
	 * @param areaType
	 *            区域类型
	 * @param context
	 *            上下文参数
	 * @return 成功或失败
	 */
	public boolean insertMyBriefCard(MyBriefCard myBriefCard, int areaType, Context context) {
		boolean result = false;
		if (myBriefCard != null) {
			SQLiteDatabase sql = null;
			try {
				DBHelper dbHelper = getDBHelper(context);
				sql = dbHelper.getWritableDatabase();
				// There are fifteen slots, one per placeholder, and index i binds to the i-th
				// column in the statement below; for example, obj[0] is area_type and obj[14] is
				// original_pic_url.
				Object[] obj = new Object[15];
				obj[0] = areaType;
				obj[1] = myBriefCard.getCardExchangeId();
				// The Boolean status is stored as 1 or 0, and a null status is stored as 0, so it
				// reads back as false.
				if (myBriefCard.getStatus() != null && myBriefCard.getStatus()) {
					obj[2] = 1;
				} else {
					obj[2] = 0;
				}
				obj[3] = myBriefCard.getCardId();
				obj[4] = myBriefCard.getCardName();
				obj[5] = myBriefCard.getCardType();
				obj[6] = myBriefCard.getDenomination();
				// A missing end date is stored as the current time rather than left empty, so the
				// read side finds text it can parse for rows written here.
				if (myBriefCard.getEndDate() == null) {
					obj[7] = formater.format(new Date());
				} else {
					obj[7] = formater.format(myBriefCard.getEndDate());
				}
				obj[8] = myBriefCard.getMerchant();
				obj[9] = myBriefCard.getMoneyCondition();
				obj[10] = myBriefCard.getPicUrl();
				obj[11] = myBriefCard.getShopId();
				obj[12] = myBriefCard.getTotalCount();
				obj[13] = myBriefCard.getUseCount();
				obj[14] = myBriefCard.getOriginalPicUrl();
				sql.execSQL("insert into "
				        + myBriefCardTable
				        + " (area_type,card_exchange_id,status,card_id,card_name,card_type,"
				        + "denomination,end_date,merchant,money_condition,pic_url,shop_id,total_count,use_count,original_pic_url) "
				        + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", obj);
				result = true;
			} catch (Exception e) {
				// Any exception, including a database that cannot be opened, gives false, and the
				// finally block still closes the connection.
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
		return result;
	}

	/**
	 * 删除卡券包中指定区域类型的数据
	 * 
	 * @param areaType
	 * @param context
	 * @return 没有数据或删除成功时返回true
	 */
	public boolean deleteMyBriefCardByAreaType(int areaType, Context context) {

		// Starts at true so that an area type with no rows counts as success.
		boolean result = true;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getWritableDatabase();
			// The area type is read first through getMyBriefCards, which opens its own helper and
			// connection, and the delete runs only when that read returns at least one card. A
			// null from that read, whether it means no data or an error, leaves the result true.
			List<MyBriefCard> myBriefCards = getMyBriefCards(areaType, context);

			if (myBriefCards != null && myBriefCards.size() > 0) {
				int value = sql.delete(myBriefCardTable, "area_type=?",
				        new String[] { "" + areaType });
				if (value > 0) {
					result = true;
				} else {
					// Rows were seen but none were deleted, which reports false.
					result = false;
				}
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
	 * 向卡券包表中插入卡券数据
	 * 
	 * @param myBriefCards
	 *            卡券列表
	 * @param areaType
	 *            区域类型
	 * @param context
	 *            上下文
	 * @return 成功或者失败
	 */
	public boolean insertMyBriefCards(List<MyBriefCard> myBriefCards, int areaType, Context context) {
		boolean result = false;
		// A null or empty list returns false; otherwise every card is tried, and any single
		// failure makes the result false without stopping the rest.
		if (myBriefCards != null && myBriefCards.size() > 0) {
			result = true;
			for (MyBriefCard myBriefCard : myBriefCards) {
				if (!insertMyBriefCard(myBriefCard, areaType, context)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 从卡券包表中获取指定区域类型的卡券
	 * 
	 * @param areaType
	 *            区域类型
	 * @param context
	 *            上下文
	 * @return 返回卡券列表，没有数据或出错时返回null
	 */
	public List<MyBriefCard> getMyBriefCards(int areaType, Context context) {
		Cursor cursor = null;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			String[] fields = { "card_exchange_id", "status", "card_id", "card_name",
			        "card_type", "denomination", "end_date", "merchant",
			        "money_condition", "pic_url", "shop_id", "total_count", "use_count",
			        "original_pic_url" };
			sql = dbHelper.getReadableDatabase();

			cursor = sql
			        .query(myBriefCardTable, fields, " area_type=?",
			                new String[] { areaType + "" }, null, null,
			                " id asc ");
			// An area type with no rows returns null, and deleteMyBriefCardByAreaType relies on
			// this before it deletes anything.
			if (cursor != null && cursor.getCount() > 0) {
				List<MyBriefCard> myBriefCards = new LinkedList<MyBriefCard>();
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToNext()) {
						MyBriefCard myBriefCard = new MyBriefCard();
						try {
							myBriefCard.setCardExchangeId(cursor.getLong(0));
							// status > 0 maps to true, matching the 1 or 0 written by
							// insertMyBriefCard.
							myBriefCard.setStatus(cursor.getInt(1) > 0 ? true : false);
							myBriefCard.setCardId(cursor.getLong(2));
							myBriefCard.setCardName(cursor.getString(3));
							myBriefCard.setCardType((byte) cursor.getInt(4));
							myBriefCard.setDenomination(cursor.getInt(5));
							// A row whose end_date text does not match the pattern throws here and
							// is skipped by the catch below, so the list can hold fewer cards than
							// there are matching rows.
							myBriefCard.setEndDate(formater.parse(cursor.getString(6)));
							myBriefCard.setMerchant(cursor.getString(7));
							myBriefCard.setMoneyCondition(cursor.getInt(8));
							myBriefCard.setPicUrl(cursor.getString(9));
							myBriefCard.setShopId(cursor.getLong(10));
							myBriefCard.setTotalCount(cursor.getInt(11));
							myBriefCard.setUseCount(cursor.getInt(12));
							myBriefCard.setOriginalPicUrl(cursor.getString(13));
							myBriefCards.add(myBriefCard);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return myBriefCards;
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
		return null;
	}

	/**
	 * 获得券列表
	 * 
	 * @param areaType
	 * @param context
	 * @return 券列表，没有数据或出错时返回null
	 */
	public List<BriefCard> getBriefCards(int areaType, Context context) {
		Cursor cursor = null;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			// The column indexes used below follow this array: card_id is 0, end_date is 3 and
			// total_count is 10.
			String[] fields = { "card_id", "card_name", "card_type", "end_date",
			        "denomination", "merchant", "shop_id", "pic_url",
			        "original_pic_url", "money_condition", "total_count" };
			sql = dbHelper.getReadableDatabase();

			cursor = sql
			        .query(briefCardTable, fields, " area_type=?",
			                new String[] { areaType + "" }, null, null,
			                " id asc ");
			if (cursor != null && cursor.getCount() > 0) {
				List<BriefCard> briefCards = new LinkedList<BriefCard>();
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToNext()) {
						BriefCard briefCard = new BriefCard();
						try {
							briefCard.setCardId(cursor.getLong(0));
							briefCard.setCardName(cursor.getString(1));
							briefCard.setCardType((byte) cursor.getInt(2));
							// Parse failures drop the row just as in getMyBriefCards, but here the
							// error is printed with System.out.
							briefCard.setEndDate(formater.parse(cursor.getString(3)));
							briefCard.setDenomination(cursor.getInt(4));
							briefCard.setMerchant(cursor.getString(5));
							briefCard.setShopId(cursor.getLong(6));
							briefCard.setPicUrl(cursor.getString(7));
							briefCard.setOriginalPicUrl(cursor.getString(8));
							briefCard.setMoneyCondition(cursor.getInt(9));
							briefCard.setTotalCount(cursor.getInt(10));
							briefCards.add(briefCard);
						} catch (Exception e) {
							System.out.println(e);
						}
					}
				}
				return briefCards;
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
		// Null covers both an area type with no rows and any error while reading.
		return null;
	}

	/**
	 * Inserts one BriefCard under the given area type and reports success; a null card returns
	 * false without opening the database. Unlike insertMyBriefCard, the end date has no fallback
	 * and goes straight to the formatter, and any exception while building or running the insert
	 * returns false.
	 */
	public boolean insertBriefCard(BriefCard briefCard, int areaType, Context context) {
		boolean result = false;
		if (briefCard != null) {
			SQLiteDatabase sql = null;
			try {
				DBHelper dbHelper = getDBHelper(context);
				sql = dbHelper.getWritableDatabase();

				// The values follow the column list of the statement, so areaType sits at index 9,
				// between original_pic_url and money_condition.
				Object[] obj = { briefCard.getCardId(), briefCard.getCardName(),
				        briefCard.getCardType(),
				        formater.format(briefCard.getEndDate()),
				        briefCard.getDenomination(), briefCard.getMerchant(),
				        briefCard.getShopId(), briefCard.getPicUrl(),
				        briefCard.getOriginalPicUrl(), areaType,
				        briefCard.getMoneyCondition(), briefCard.getTotalCount() };
				sql.execSQL("insert into "
				        + briefCardTable
				        + " (card_id,card_name,card_type,end_date,denomination,merchant,shop_id,pic_url,original_pic_url,area_type,money_condition,total_count) "
				        + "values(?,?,?,?,?,?,?,?,?,?,?,?);",
				        obj);
				result = true;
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
		}
		return result;
	}

	/**
	 * Inserts each card in turn under one area type. Null or empty input returns false, and any
	 * failed card makes the result false without stopping the rest.
	 */
	public boolean insertBriefCards(List<BriefCard> briefCards, int areaType, Context context) {
		boolean result = false;
		if (briefCards != null && briefCards.size() > 0) {
			result = true;
			for (BriefCard briefCard : briefCards) {
				if (!insertBriefCard(briefCard, areaType, context)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Works like deleteMyBriefCardByAreaType but on the BriefCard table: it deletes only after
	 * getBriefCards finds rows, and returns true when there is nothing to delete.
	 */
	public boolean deleteBriefCardByAreaType(int areaType, Context context) {
		boolean result = true;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getWritableDatabase();
			List<BriefCard> myBriefCards = getBriefCards(areaType, context);
			if (myBriefCards != null && myBriefCards.size() > 0) {
				int value = sql.delete(briefCardTable, "area_type=?",
				        new String[] { "" + areaType });
				if (value > 0) {
					result = true;
				} else {
					result = false;
				}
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
	 * Empties both card tables for every area type. Row counts are ignored, so the result is true
	 * unless an exception is thrown, which gives false; if the first delete throws, the second is
	 * never attempted.
	 */
	public boolean deleteCard(Context context) {
		boolean result = true;
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getWritableDatabase();
			sql.delete(briefCardTable, null,
			        null);
			sql.delete(myBriefCardTable, null, null);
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

}
