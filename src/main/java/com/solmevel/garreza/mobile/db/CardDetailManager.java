/*
 * Stores CardDetail records in a local SQLite table, reads them back by card id, and caps how many
 * rows the table holds. Each public method builds its own DBHelper, opens a database handle, does
 * one operation, and closes the handle (and any cursor) in a finally block, ignoring close
 * failures. deleteFitableCards does the trimming: getCardsCount gives the row total,
 * getHeadtestCardDetails picks the lowest ids, and getWhereArgs with getIdsArray build the bound
 * "id in (?,...)" clause. Start and end dates are stored as "yyyy-MM-dd HH:mm:ss" text through the
 * shared formatter, so writes and reads depend on that one pattern.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.garreza.api.domain.CardDetail;

import java.text.SimpleDateFormat;

public class CardDetailManager {

	/**
	 * Row count above which deleteFitableCards starts removing rows.
	 */
	public int maxCardLimit = 250;
	/**
	 * Extra rows removed beyond the limit, so trimming leaves headroom: with 260 rows, 260 - 250 +
	 * 50 = 60 are deleted, leaving 200.
	 */
	public int deleteNumPer = 50;

	private String table = GlobalConstant.DB_VALUES.TABLE_CARD_DETAIL;
	/**
	 * SimpleDateFormat is not synchronized, so one instance's methods should not format or parse
	 * on several threads at once.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * A new helper is built on every call, using the database name and version from GlobalConstant
	 * and no cursor factory.
	 */
	private DBHelper getDBHelper(Context context) {
		return new DBHelper(context, GlobalConstant.DB_VALUES.DB_NAME, null, GlobalConstant.DB_VALUES.DB_VERSION);
	}

	/**
	 * Returns true only when the insert ran without an exception; a null cardDetail returns false
	 * without opening the database, and any failure is swallowed and reported as false.
	 */
	public boolean insertCardDetailRecord(CardDetail cardDetail, Context context) {
		boolean ret = Boolean.FALSE;
		SQLiteDatabase sql = null;
		if (cardDetail != null) {
			try {
				DBHelper dbHelper = getDBHelper(context);
				sql = dbHelper.getWritableDatabase();
				// The order of these values must match the column list in the statement below,
				// position by position; a null start or end date makes format throw, so the method
				// returns false.
				Object[] params = { cardDetail.getCardId(), cardDetail.getCardName(), cardDetail.getCardType(), cardDetail.getShopType(),
						cardDetail.getShopId(), cardDetail.getCategoryId(), cardDetail.getDenomination(), cardDetail.getDiscountRate(),
						cardDetail.getPicUrl(), cardDetail.getOriginalPicUrl(), cardDetail.getMoneyCondition(), cardDetail.getQuantityCondition(),
						cardDetail.getMerchant(), cardDetail.getLimited(), cardDetail.getTimeType(), formater.format(cardDetail.getStart()),
						formater.format(cardDetail.getEnd()), cardDetail.getPeriod(), cardDetail.getStocks(), cardDetail.getSold(), cardDetail.getRemainder(),
						cardDetail.getItemIds(), cardDetail.getExcludeAreas(), cardDetail.getExchangeType(), cardDetail.getExchangeValue(),
						cardDetail.getMerchantId(), cardDetail.getMerchantUrl(), cardDetail.getShareUrl() };
				// Only the table name is concatenated; every value is bound through the
				// placeholders.
				sql.execSQL("insert into " + table
						+ "(card_id,card_name,card_type,shop_type,shop_id,category_id,denomination,discount_rate,pic_url,original_pic_url,money_condition,quantity_condition,merchant,limited,time_type,start,end,period,stocks,sold,remainder,item_ids,exclude_areas,exchange_type,exchange_value,merchant_id,merchant_url,share_url) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", params);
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
	 * Returns null for a null id, for no matching row, or when any read or date parse fails.
	 */
	public CardDetail getCardDetailByCardId(Long cardId, Context context) {
		SQLiteDatabase sql = null;
		Cursor cursor = null;
		CardDetail cardDetail = null;
		if (cardId == null) {
			return null;
		}
		try {
			DBHelper dbHelper = getDBHelper(context);
			// This column order fixes the cursor indexes read below, from 0 for card_id to 27 for
			// share_url; changing one requires changing the other.
			String[] columns = new String[] { "card_id", "card_name", "card_type", "shop_type", "shop_id", "category_id", "denomination",
					"discount_rate", "pic_url", "original_pic_url", "money_condition", "quantity_condition", "merchant", "limited", "time_type", "start",
					"end", "period", "stocks", "sold", "remainder", "item_ids", "exclude_areas", "exchange_type", "exchange_value", "merchant_id",
					"merchant_url", "share_url" };
			sql = dbHelper.getReadableDatabase();
			// Sorting by id descending with a limit of 1 means that, when several rows share a
			// card_id, the one with the highest id is returned.
			cursor = sql.query(table, columns, " card_id=?", new String[] { "" + cardId }, null, null, " id desc ", " 1 ");
			System.out.println("卡券详情数据查询");
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					System.out.println("查询到卡券数据详情:" + cursor.getLong(0));
					cardDetail = new CardDetail();
					cardDetail.setCardId(cursor.getLong(0));
					cardDetail.setCardName(cursor.getString(1));
					// Stored integers are narrowed to byte for the type fields.
					cardDetail.setCardType((byte) cursor.getInt(2));
					cardDetail.setShopType((byte) cursor.getInt(3));
					cardDetail.setShopId(cursor.getLong(4));
					cardDetail.setCategoryId(cursor.getInt(5));
					cardDetail.setDenomination(cursor.getInt(6));
					cardDetail.setDiscountRate(cursor.getInt(7));
					cardDetail.setPicUrl(cursor.getString(8));
					cardDetail.setOriginalPicUrl(cursor.getString(9));
					cardDetail.setMoneyCondition(cursor.getInt(10));
					cardDetail.setQuantityCondition(cursor.getInt(11));
					cardDetail.setMerchant(cursor.getString(12));
					cardDetail.setLimited(cursor.getLong(13));
					cardDetail.setTimeType((byte) cursor.getInt(14));
					// Text that does not match the formatter pattern throws ParseException, which
					// the catch below turns into a null result.
					cardDetail.setStart(formater.parse(cursor.getString(15)));
					cardDetail.setEnd(formater.parse(cursor.getString(16)));
					cardDetail.setPeriod(cursor.getInt(17));
					cardDetail.setStocks(cursor.getInt(18));
					cardDetail.setSold(cursor.getInt(19));
					cardDetail.setRemainder(cursor.getLong(20));
					cardDetail.setItemIds(cursor.getString(21));
					cardDetail.setExcludeAreas(cursor.getString(22));
					cardDetail.setExchangeType(cursor.getString(23));
					cardDetail.setExchangeValue(cursor.getString(24));
					cardDetail.setMerchantId(cursor.getLong(25));
					cardDetail.setMerchantUrl(cursor.getString(26));
					cardDetail.setShareUrl(cursor.getString(27));
					// Returning here still runs the finally block, so the cursor and database are
					// closed after the object is built.
					return cardDetail;
				}
			}
		} catch (Exception e) {

		} finally {

			try {
				if (null != cursor) {
					cursor.close();
				}
				if (null != sql) {
					sql.close();
				}
			} catch (Exception ex) {

			}
		}
		return null;
	}

	/**
	 * Returns true when no trimming is needed, including a count of -1 from getCardsCount, since
	 * -1 is not above zero; returns false when the delete removes nothing or throws.
	 */
	public boolean deleteFitableCards(Context context) {
		boolean ret = Boolean.TRUE;
		SQLiteDatabase sql = null;
		try {
			int cardsCount = this.getCardsCount(context);
			System.out.println("卡券详情总数为:" + cardsCount);
			if (cardsCount > 0) {
				if (cardsCount > this.maxCardLimit) {
					// Removes enough rows to fall deleteNumPer below maxCardLimit rather than
					// exactly to it.
					int deleteNumber = cardsCount - this.maxCardLimit + this.deleteNumPer;
					long[] cardIds = this.getHeadtestCardDetails(deleteNumber, context);
					System.out.println("卡券详情需要删除的Ids:" + cardIds);
					// The string arguments and the placeholder list are built from the same array,
					// so their counts always match.
					String[] whereParams = this.getWhereArgs(cardIds);
					String idsArray = this.getIdsArray(cardIds);
					DBHelper dbHelper = getDBHelper(context);
					sql = dbHelper.getWritableDatabase();
					// The oldest rows by id are removed, since getHeadtestCardDetails returns ids
					// in ascending order.
					int result = sql.delete(table, " id in (" + idsArray + ")", whereParams);
					if (result <= 0) {
						ret = Boolean.FALSE;
					}
				}
			}
		} catch (Exception e) {
			ret = Boolean.FALSE;
		} finally {
			try {
				if (null != sql)
					sql.close();
			} catch (Exception e) {

			}
		}
		return ret;
	}

	/**
	 * 
	 * @param context
	 * @return -1表示异常，其它表示有效数据
	 */
	public int getCardsCount(Context context) {
		SQLiteDatabase sql = null;
		Cursor cursor = null;
		// Stays -1 when opening or querying fails, which callers must tell apart from an empty
		// table's 0.
		int cardCounts = -1;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getReadableDatabase();
			// Counts by selecting every row and reading the cursor size.
			cursor = sql.query(table, null, null, null, null, null, null);
			cardCounts = cursor.getCount();
		} catch (Throwable e) {
			cardCounts = -1;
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
		return cardCounts;
	}

	/**
	 * Returns up to number ids, smallest first, or null when the table is empty or the query
	 * fails.
	 */
	private long[] getHeadtestCardDetails(int number, Context context) {
		SQLiteDatabase sql = null;
		Cursor cursor = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getReadableDatabase();
			// The row limit is passed as text, as the query API expects.
			cursor = sql.query(table, new String[] { "id" }, null, null, null, null, " id asc ", "" + number);
			if (cursor.getCount() > 0) {
				long[] removeCardIds = new long[cursor.getCount()];
				// The cursor starts before the first row, so each moveToNext reads the next id in
				// order.
				for (int index = 0; index < cursor.getCount(); index++) {
					if (cursor.moveToNext()) {
						removeCardIds[index] = cursor.getLong(0);
					}
				}
				return removeCardIds;
			}
		} catch (Throwable e) {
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
		return null;
	}

	/**
	 * Turns each id into its decimal string for binding; gives null for a null or empty array.
	 */
	private String[] getWhereArgs(long[] cardIds) {
		String[] removeCardIds = null;
		if (cardIds != null && cardIds.length > 0) {
			removeCardIds = new String[cardIds.length];
			int index = 0;
			for (long cardId : cardIds) {
				removeCardIds[index] = "" + cardId;
				index++;
			}
		}
		return removeCardIds;
	}

	/**
	 * Builds one placeholder per id and drops the trailing comma, so 3 ids give "?,?,?"; a null or
	 * empty array gives "".
	 */
	private String getIdsArray(long[] cardIds) {
		String idsArray = "";
		if (cardIds != null && cardIds.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int index = 0; index < cardIds.length; index++) {
				sb.append("?,");
			}
			idsArray = sb.subSequence(0, sb.length() - 1).toString();
		}
		return idsArray;
	}

	/**
	 * Deletes every row; returns true even when the table was already empty and false only when an
	 * exception occurs.
	 */
	public boolean deleteCardDetatil(Context context) {
		SQLiteDatabase sql = null;
		try {
			DBHelper dbHelper = getDBHelper(context);
			sql = dbHelper.getWritableDatabase();
			sql.delete(table, null, null);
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
		return true;
	}

}
