// Stand-in for Google Play billing's IabHelper: answers from the Store stand-in, so a purchase is
// unpaid unless a test or a try gave the store an owned purchase; see README.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	/** The store's purchase screen, started for a result with the sku. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";
	
	private static final String TAG = "IabHelper";
	
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/** The async operation under way, null when none. */
	private String mAsyncOperation;
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	
	/** The app verifies its purchases itself, so the key is not kept. */
	public IabHelper(Context ctx, String base64PublicKey)
	{
	}
	
	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}
	
	/**
	 * Reports success on the next main-looper turn without binding to any billing service, unlike
	 * the library's helper.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}
	
	public void dispose()
	{
		logDebug("Disposing.");
		mPurchaseListener = null;
		mAsyncOperation = null;
	}
	
	public void flagEndAsync()
	{
		mAsyncOperation = null;
	}
	
	private void flagStartAsync(String operation)
	{
		if (mAsyncOperation != null)
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
	}
	
	/**
	 * Runs without the setup check the library's helper makes first.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		flagStartAsync("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}
	
	/**
	 * Answers the purchase screen started by launchPurchaseFlow; false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The data intent is never read: paid or not comes from Store, whereas the library's
		// helper reads the response code, purchase data and signature from that intent.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		flagEndAsync();
		Purchase owned = Store.getOwned().get(mPurchasingSku);
		if (resultCode == Activity.RESULT_OK && owned != null)
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), owned);
		else
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid for"), null);
		return true;
	}
	
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		flagStartAsync("consume");
		mHandler.post(new Runnable() {
			public void run()
			{
				boolean owned = Store.getOwned().remove(purchase.getSku()) != null;
				flagEndAsync();
				listener.onConsumeFinished(purchase, owned
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
			}
		});
	}
	
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		flagStartAsync("refresh inventory");
		mHandler.post(new Runnable() {
			public void run()
			{
				Inventory inventory = new Inventory();
				for (Purchase purchase : Store.getOwned().values())
					inventory.addPurchase(purchase);
				if (querySkuDetails && moreSkus != null)
				{
					for (String sku : moreSkus)
					{
						SkuDetails details = Store.getProduct(sku);
						if (details != null)
							inventory.addSkuDetails(details);
					}
				}
				flagEndAsync();
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}
	
	private void logDebug(String msg)
	{
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
