// Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (Play services analytics).
package com.google.android.gms.analytics.ecommerce;

/**
 * The action of a purchase hit; nothing is tracked, so it keeps nothing.
 */
public class ProductAction {

	public static final String ACTION_PURCHASE = "purchase";

	public ProductAction(String action) {
	}

	public ProductAction setTransactionId(String transactionId) {
		return this;
	}

	public ProductAction setTransactionAffiliation(String affiliation) {
		return this;
	}

	public ProductAction setTransactionRevenue(double revenue) {
		return this;
	}
}
