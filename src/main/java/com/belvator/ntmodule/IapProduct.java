/*
 * Holds one in-app product's title, description, price and product ID in mutable fields with
 * paired getters and setters; IapProducts fills one per catalog entry.
 */
package com.belvator.ntmodule;

class IapProduct 
{
	private String mTitle;
	private String mDescription;
	private float mPrice;
	private String mProductID;

	public void setDescription(String d)
		{ mDescription = d; }

	public String getDescription()
		{ return mDescription; }

	public void setTitle(String t) 
		{ mTitle = t; }

	public String getTitle()
		{ return mTitle; }

	public void setPrice(float p)
		{ mPrice = p; }

	public float getPrice()
		{ return mPrice; }

	public void setProductID(String p)
		{ mProductID = p; }

	public String getProductID()
		{ return mProductID; }
}
