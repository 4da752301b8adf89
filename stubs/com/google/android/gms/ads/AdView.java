// Stand-in for com.google.android.gms.ads.AdView (Play services ads): no banner is ever shown.
package com.google.android.gms.ads;

/**
 * A banner view. Nothing creates one here.
 */
public class AdView {

	public void destroy() {
	}

	public void pause() {
	}

	public void resume() {
	}
}
