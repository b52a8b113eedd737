package com.privozo.sdk;

/**
 * Purchase facade: the game asks for a product, the billing or offerwall callback reports the
 * result.
 */
public abstract class PaymentBase {

	public abstract void selectProduct(int productIndex);

	public abstract void onPurchaseResult(int resultCode);
}
