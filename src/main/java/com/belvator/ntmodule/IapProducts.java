/*
 * Keeps a catalog of IapProduct entries built from raw fields and looked up by product ID.
 */
package com.belvator.ntmodule;

import java.util.Hashtable;
import java.util.Map;

class IapProducts
{
	private Map<String, IapProduct> mProducts = new Hashtable<String, IapProduct>();

	IapProducts()
		{}

	void addProduct(String title, String description, float price, String id)
	{
		IapProduct iapProduct = new IapProduct();
		iapProduct.setTitle(title);
		iapProduct.setDescription(description);
		iapProduct.setPrice(price);
		iapProduct.setProductID(id);

		// Adding an ID that is already present replaces the earlier entry; Hashtable rejects a
		// null key, so id must be non-null.
		mProducts.put(id, iapProduct);
	}

	IapProduct getProduct(String id)
	{
		// An unknown ID gives null.
		return mProducts.get(id);
	}
}
