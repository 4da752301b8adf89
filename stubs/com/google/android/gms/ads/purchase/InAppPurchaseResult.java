// Stand-in for com.google.android.gms.ads.purchase.InAppPurchaseResult (Play services ads).
package com.google.android.gms.ads.purchase;

import android.content.Intent;

/**
 * The result of an in-app purchase made from an ad.
 */
public interface InAppPurchaseResult {

	public int getResultCode();

	public Intent getPurchaseData();

	public String getProductId();

	public void finishPurchase();
}
