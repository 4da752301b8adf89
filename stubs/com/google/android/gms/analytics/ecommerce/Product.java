// Stand-in for com.google.android.gms.analytics.ecommerce.Product (Play services analytics).
package com.google.android.gms.analytics.ecommerce;

/**
 * A product of a purchase hit; nothing is tracked, so it keeps nothing.
 */
public class Product {

	public Product setId(String id) {
		return this;
	}

	public Product setName(String name) {
		return this;
	}

	public Product setCategory(String category) {
		return this;
	}

	public Product setPrice(double price) {
		return this;
	}

	public Product setQuantity(int quantity) {
		return this;
	}
}
