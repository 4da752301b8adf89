// Stand-in for com.google.android.gms.ads.purchase.PlayStorePurchaseListener (Play services ads).
package com.google.android.gms.ads.purchase;

/**
 * Hears of in-app purchases made from an ad. No ad is shown here, so it is never called.
 */
public interface PlayStorePurchaseListener {

	public boolean isValidPurchase(String productId);

	public void onInAppPurchaseFinished(InAppPurchaseResult result);
}
