// Stand-in for the in-app billing client, which can't be had: a purchase answers unpaid and credits nothing. Only a test's own call (setPaying) makes it pay.
package com.kuguo.SponsorPay.billing;

import com.privozo.game.com.GameCore;
import com.privozo.sdk.Buy;

public class BillingService {
	private boolean paying = false;

	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	/**
	 * Unpaid: returns false. Paying: reports the product's index to the game and returns true.
	 */
	public boolean purchase(String productId, String payload) {
		if (!paying)
			return false;
		for (int i = 0; i < Buy.productTable.length; i++) {
			if (Buy.productTable[i][0].equals(productId)) {
				GameCore.sdkHelper.onPurchaseResult(i);
				return true;
			}
		}
		return false;
	}
}
