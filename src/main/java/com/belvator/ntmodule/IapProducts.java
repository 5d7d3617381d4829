package com.belvator.ntmodule;

import java.util.Hashtable;
import java.util.Map;

class IapProducts
{
	private Map<String, IapProduct> mProducts = new Hashtable<String, IapProduct>();

	IapProducts()
		{}

	void addProduct(String t, String d, float p, String id)
	{
		IapProduct iapProduct = new IapProduct();
		iapProduct.setTitle(t);
		iapProduct.setDescription(d);
		iapProduct.setPrice(p);
		iapProduct.setProductID(id);

		// Keyed by product ID, so adding the same ID again replaces the earlier entry; Hashtable
		// throws on a null ID.
		mProducts.put(id, iapProduct);
	}

	IapProduct getProduct(String id)
	{
		// Returns null for an ID that was never added.
		return mProducts.get(id);
	}
}
