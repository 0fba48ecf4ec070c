/*
 * Pairs two BriefCard references and defines equality slot by slot: two pairs are equal only when
 * first matches first and second matches second. Two cards match when both are null or their card
 * ids are equal.
 */
package com.solmevel.garreza.mobile.module;

import com.garreza.api.domain.BriefCard;

/**
 * BriefCard Couple，按cardId比较是否相同
 * */
public class CoupleBriefCard {

	private BriefCard briefCard1, briefCard2;

	public CoupleBriefCard(BriefCard bc1 , BriefCard bc2){
		this.briefCard1 = bc1;
		this.briefCard2 = bc2;
	}
	

	public BriefCard getBriefCard1() {
		return briefCard1;
	}

	public void setBriefCard1(BriefCard briefCard1) {
		this.briefCard1 = briefCard1;
	}

	public BriefCard getBriefCard2() {
		return briefCard2;
	}

	public void setBriefCard2(BriefCard briefCard2) {
		this.briefCard2 = briefCard2;
	}

	/**
	 * A non-CoupleBriefCard argument fails the cast, and any exception thrown while comparing is
	 * caught; both cases give false. Slot order matters, so (a, b) equals (b, a) only when the ids
	 * line up that way too.
	 */
	public boolean equals(Object anotherCBC) {
		boolean result = false;
		if (anotherCBC == null)
			return false;

		try {
			CoupleBriefCard cbc = (CoupleBriefCard) anotherCBC;
			BriefCard bc1 = cbc.getBriefCard1();
			BriefCard bc2 = cbc.getBriefCard2();
			result = equals(briefCard1, bc1) && equals(briefCard2, bc2);
		} catch (Exception e) {
			return false;
		}
		return result;
	}

	public boolean equals(BriefCard bm1, BriefCard bm2) {
		boolean result = false;
		if (bm1 == null)
			result = bm2 == null ? true : false;
		else {
			if (bm2 == null)
				result = false;
			else
				result = bm1.getCardId().equals(bm2.getCardId());
		}
		return result;
	}

}
