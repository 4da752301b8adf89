// Stand-in for com.google.android.gms.ads.AdRequest (Play services ads).
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries nothing, since no ad is ever loaded.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder tagForChildDirectedTreatment(boolean tag) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
