/*
 * Formats amounts held in cents (fen) as yuan strings and picks the spending threshold text shown
 * for a card. The convert overloads split a value into whole yuan and a two-digit remainder. The
 * convertMoneyCondition overloads unwrap three card types and share one three-way rule that falls
 * back to convert.
 */
package com.solmevel.garreza.mobile.util;

import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.CardDetail;
import com.garreza.api.domain.MyBriefCard;

public class GarrezaPriceUtil {

	/**
	 * 
	 * @param price
	 * @return 单位为分，转化成元
	 */
	public static String convert(Long price) {
		// Null, zero and negative amounts all yield the empty string.
		String priceS = "";
		if (price != null && price > 0) {
			// The remainder picks the format: 1200 gives "12", 1205 gives "12.05", 1250 gives
			// "12.50".
			long subPrice = price % 100;
			if (subPrice == 0) {
				priceS = priceS + price / 100;
			} else if (subPrice < 10) {
				priceS = price / 100 + ".0" + subPrice;
			} else {
				priceS = price / 100 + "." + subPrice;
			}
		}
		return priceS;
	}
	
	/**
	 * Same rules as the Long overload, e.g. 99 gives "0.99".
	 */
	public static String convert(Integer price) {
		String priceS = "";
		if (price != null && price > 0) {
			long subPrice = price % 100;
			if (subPrice == 0) {
				priceS = priceS + price / 100;
			} else if (subPrice < 10) {
				priceS = price / 100 + ".0" + subPrice;
			} else {
				priceS = price / 100 + "." + subPrice;
			}
		}
		return priceS;
	}

	/**
	 * 
	 * @param moneyCondition
	 * @param type
	 * @param denomination
	 * @return
	 */
	public static String convertMoneyCondition(Integer moneyCondition,Byte type, Integer denomination) {
		if (moneyCondition != null && moneyCondition > 0) {
			return convert(moneyCondition);
		}
		if (type!=null&&type == GarrezaCardCode.COUPON.getCode()) {
			if (denomination != null && denomination > 0) {
				// Integer division drops the cents, so a denomination of 550 yields "5.01".
				return denomination / 100 + ".01";
			}
		}
		// Reached when there is no positive threshold and the card is not a coupon with a positive
		// denomination.
		return "无";
	}
	
	public static String convertMoneyCondition(BriefCard briefCard){
		// A null card gives the empty string rather than "无".
		if(briefCard==null){
			return "";
		}
		return convertMoneyCondition(briefCard.getMoneyCondition(), briefCard.getCardType(), briefCard.getDenomination());
	}
	
	public static String convertMoneyCondition(CardDetail cardDetail){
		if(cardDetail==null){
			return "";
		}
		return convertMoneyCondition(cardDetail.getMoneyCondition(), cardDetail.getCardType(), cardDetail.getDenomination());		
	}
	
	public static String convertMoneyCondition(MyBriefCard myBriefCard){
		if(myBriefCard==null){
			return "";
		}
		return convertMoneyCondition(myBriefCard.getMoneyCondition(), myBriefCard.getCardType(), myBriefCard.getDenomination());		
	}
}
