// Stand-in for com.google.android.gms.ads.InterstitialAd (Play services ads): no ad is ever
// loaded; a load tells the listener that it failed.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

/**
 * A full-screen ad that never loads.
 */
public class InterstitialAd {

	/**
	 * The error code of a request that found no ad.
	 */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setPlayStorePurchaseParams(PlayStorePurchaseListener purchaseListener, String publicKey) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public void show() {
	}
}
