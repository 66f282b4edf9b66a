// Stand-in for the Google Play store behind billing: the products it lists (each as the store's
// JSON) and the purchases the user owns. It starts empty, so every purchase answers unpaid; only a
// test's or a try's own call gives it data; see README.
package com.android.vending.billing.util;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class Store
{
	private static final Map<String, SkuDetails> sProducts = new HashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	
	public static void addProduct(String json) throws JSONException
	{
		SkuDetails details = new SkuDetails(json);
		sProducts.put(details.getSku(), details);
	}
	
	public static void addOwnedPurchase(Purchase purchase)
	{
		sOwned.put(purchase.getSku(), purchase);
	}
	
	public static void clear()
	{
		sProducts.clear();
		sOwned.clear();
	}
	
	static SkuDetails getProduct(String sku)
	{
		return sProducts.get(sku);
	}
	
	static Map<String, Purchase> getOwned()
	{
		return sOwned;
	}
}
