// Stand-in for Google Play billing's SkuDetails, made from the store's JSON; see README.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	private final String mJson;
	private final String mSku;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;
	
	/**
	 * Unlike the billing sample's SkuDetails, the "type" field is neither read nor kept.
	 */
	public SkuDetails(String json) throws JSONException
	{
		mJson = json;
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}
	
	public String getSku() {return mSku;}
	public String getPrice() {return mPrice;}
	public String getTitle() {return mTitle;}
	public String getDescription() {return mDescription;}
	
	@Override
	public String toString()
	{
		return "SkuDetails:" + mJson;
	}
}
