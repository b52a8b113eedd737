// Stand-in for billing on the desktop, where there is none: every purchase answers unpaid, so nothing is credited.
package com.privozo.desktop;

import com.privozo.sdk.PaymentBase;

public class DesktopPayment extends PaymentBase {
	@Override
	public void selectProduct(int productIndex) {
		System.out.println("purchase " + productIndex + ": unpaid");
	}

	@Override
	public void onPurchaseResult(int resultCode) {
	}
}
