// Stand-in for com.google.android.gms.analytics.HitBuilders (Play services analytics).
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits. Nothing is tracked, so each builds an empty hit.
 */
public class HitBuilders {

	public static class EventBuilder {

		public EventBuilder setCategory(String category) {
			return this;
		}

		public EventBuilder setAction(String action) {
			return this;
		}

		public EventBuilder setLabel(String label) {
			return this;
		}

		public EventBuilder setValue(long value) {
			return this;
		}

		/**
		 * In this stub the map is always empty and the setters are ignored; Play services
		 * analytics returns the hit's parameters instead.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}

	public static class ScreenViewBuilder {

		public ScreenViewBuilder addProduct(Product product) {
			return this;
		}

		public ScreenViewBuilder setProductAction(ProductAction action) {
			return this;
		}

		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
