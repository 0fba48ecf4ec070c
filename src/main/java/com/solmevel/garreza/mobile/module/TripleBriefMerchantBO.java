/*
 * Groups three BriefMerchant references and compares groups slot by slot: merchant1 with
 * merchant1, merchant2 with merchant2, merchant3 with merchant3. Two merchants match when both are
 * null or their merchant ids are equal, and all three slots must match for the groups to be equal.
 */
package com.solmevel.garreza.mobile.module;

import com.garreza.api.domain.BriefMerchant;

/**
 * BriefMerchant Triple，按merchantId比较是否相同
 * 
 * */
public class TripleBriefMerchantBO {

	private BriefMerchant merchant1;
	private BriefMerchant merchant2;
	private BriefMerchant merchant3;

	public TripleBriefMerchantBO(BriefMerchant mb1, BriefMerchant mb2, BriefMerchant mb3) {
		this.merchant1 = mb1;
		this.merchant2 = mb2;
		this.merchant3 = mb3;
	}

	public BriefMerchant getMerchant1() {
		return merchant1;
	}

	public void setMerchant1(BriefMerchant merchant1) {
		this.merchant1 = merchant1;
	}

	public BriefMerchant getMerchant2() {
		return merchant2;
	}

	public void setMerchant2(BriefMerchant merchant2) {
		this.merchant2 = merchant2;
	}

	public BriefMerchant getMerchant3() {
		return merchant3;
	}

	public void setMerchant3(BriefMerchant merchant3) {
		this.merchant3 = merchant3;
	}

	/**
	 * The cast turns other types into false, and any exception inside the comparison, such as one
	 * from a null merchant id, is also turned into false.
	 */
	public boolean equals(Object anotherTBMB) {
		boolean result = false;
		if (anotherTBMB == null)
			return false;

		try {
			TripleBriefMerchantBO tbmb = (TripleBriefMerchantBO) anotherTBMB;
			BriefMerchant bm1 = tbmb.getMerchant1();
			BriefMerchant bm2 = tbmb.getMerchant2();
			BriefMerchant bm3 = tbmb.getMerchant3();
			result = equals(merchant1, bm1) && equals(merchant2, bm2) && equals(merchant3, bm3);
		} catch (Exception e) {
			return false;
		}
		return result;
	}
	
	/**
	 * Null matches only null; otherwise the result comes from equals on the two merchant ids.
	 */
	private boolean equals(BriefMerchant merchant1, BriefMerchant merchant2) {
		boolean result = false;
		if (merchant1 == null)
			result = merchant2 == null ? true : false;
		else {
			if (merchant2 == null)
				result = false;
			else
				result = merchant1.getMerchantId().equals(merchant2.getMerchantId());
		}
		return result;
	}
	
}
