// Stand-in for Google Play billing's Purchase: the purchase JSON and its signature; see README.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mOrderId;
	
	/**
	 * Parses only productId and orderId, whereas the library's Purchase parses the token, time and
	 * state too.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mOrderId = o.optString("orderId");
	}
	
	public String getSku() {return mSku;}
	public String getOrderId() {return mOrderId;}
	public String getOriginalJson() {return mOriginalJson;}
	public String getSignature() {return mSignature;}
	
	@Override
	public String toString()
	{
		return "PurchaseInfo:" + mOriginalJson;
	}
}
