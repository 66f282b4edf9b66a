/*
 * Connects Google Play in-app billing, through an IabHelper, to the native SDL side. Init builds
 * the helper with the stored key and sets mInitialized when the asynchronous setup finishes. Start
 * sets mIsStarted, and the purchase and inventory requests need both flags. Each request is posted
 * to myHandler as a Runnable that calls the helper. Results arrive in static listener objects,
 * which check signatures with IAPSecurity, consume consumable items and report either through
 * SDLActivity.NativePurchaseCallback or as JSON through UniversalCallbackDispatcher. All state
 * lives in static fields, so every instance shares it, and the activity must forward
 * onActivityResult so a purchase flow can finish.
 */
package com.selrorio.engine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.Security;
import com.android.vending.billing.util.SkuDetails;

import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPGoogleSelrorio extends IAP
{
	/**
	 * Product details for one SKU, filled from an inventory query and turned into JSON by toJSON
	 * for the native side.
	 */
	public static class IAPInfo
	{
		String ID;
		String Price;
		String Title;
		String Desc;
		String Currency;

		/**
		 * Adds only the fields that are non-null, so a missing value is left out of the object
		 * rather than written as null. If any put throws, the whole result is null instead of a
		 * partial object.
		 */
		public JSONObject toJSON()
		{
			JSONObject Res = null;
			try
			{
				Res = new JSONObject();
				if (ID != null)
					Res.put("ID", ID);
				if (Price != null)
					Res.put("Price", Price);
				if (Title != null)
					Res.put("Title", Title);
				if (Desc != null)
					Res.put("Desc", Desc);
				if (Currency != null)
					Res.put("Currency", Currency);
			}
			catch(Exception e)
			{
				Res = null;
			}
			return Res;
		}
	}
	
    /**
     * Sets the base64 key that Init passes to the IabHelper and that verifyPurchase checks
     * signatures against. It must be set before Init runs, because the helper takes the key when
     * it is created.
     */
    public static void SetPublicKey(String k) { PublicKey = k; }
	
	private static final String TAG = "SDL IAP Selrorio";

    static final int RC_REQUEST = 10235;
    
    /**
     * SKU of the purchase now in flight. The purchase listeners grant or consume a purchase only
     * when its SKU equals this value.
     */
    static String mCurrentProductID;
	static IabHelper mHelper;
	/**
	 * 0 marks a non-consumable, which the purchase listeners record as bought. Any other value
	 * makes them consume the item instead.
	 */
	static int mIsConsumable;
	
	/**
	 * Optional hook that both purchase listeners call once a purchase passes signature
	 * verification, before the consumable handling runs.
	 */
	private static IAPGoogleSelrorioCallback mCallback = null;
	
	public static interface IAPGoogleSelrorioCallback
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public static void SetCallback(IAPGoogleSelrorioCallback cb)
	{
		mCallback = cb;
	}
    	
	
	/**
	 * Set by Start. PurchaseByID, PurchaseByIDNew, RestoreByID, RequestInfos and RestoreAndUpdate
	 * do nothing until it is true, and Init resets it to false.
	 */
	private static boolean mIsStarted = false;
	/**
	 * Set only by the setup listener in Init, and true only when setup succeeded. RequestInfos and
	 * RestoreAndUpdate return early while it is false.
	 */
	private static boolean mInitialized = false;
	
	// Is a consume operation in progress?
    static boolean mIsConsumeInProgress = false;

    
	static void complain(String message) {
		Log.v(TAG, message);
	}
    
    /**
     * Static, so the activity from the most recently constructed instance is the one the static
     * runnables use to launch purchase flows.
     */
    private static SDLActivity			mActivity;
    
    public IAPGoogleSelrorio(SDLActivity Activity_)
    {
    	mActivity = Activity_;
    }
    
    /**
     * Hands the result to the helper only when the request code matches this object's code.
     * Otherwise it returns false, so the caller can route the result elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if(GetActivityResultCode()==requestCode)
    	{
			return mHelper.handleActivityResult(requestCode, resultCode, data);
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * The saved state is ignored; Create only runs Init.
     */
    public void Create(Bundle savedInstanceState)
    {
		Log.v(TAG, "Create");
		Init();
	}

    public void PauseEnd()
    {
    	Pause();
    }
    
    public void ResumeEnd()
    {
    	Resume();
    }
    
    private String getProductID()
    {
    	return "";
    }
        
    private void finish() {
    }

	/* VERSION FOR SEVERAL IDS!!! */
    static void PurchaseUniversalCallback(String ProductID, String OrderId, int Success)
    {
		// Packs the product id, a success flag of 1 or 0 and the order id into a JSON object
		// queued under "IAPPurchaseCallback". If building the JSON throws, nothing is reported.
		try
    	{
    		JSONObject jo = new JSONObject();
    		jo.put("ProductID", ProductID);
    		jo.put("Success", Success);
    		jo.put("OrderId", OrderId);
    		
        	UniversalCallbackDispatcher.AddJSONCallback("IAPPurchaseCallback", jo);	
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    static void RestoreUniversalCallback(String ProductID, int Success)
    {
		// Same as PurchaseUniversalCallback but without an order id, queued under
		// "IAPRestoreCallback". A JSON error drops the report silently.
		try
    	{
    		JSONObject jo = new JSONObject();
    		jo.put("ProductID", ProductID);
    		jo.put("Success", Success);
    		
        	UniversalCallbackDispatcher.AddJSONCallback("IAPRestoreCallback", jo);	
    	}
    	catch(Exception e)
    	{
    		
    	}
    }

    public void Init()
    {
		// Clearing the flag means Start must be called again after every re-initialisation.
		mIsStarted = false;

        Log.d(TAG, "Creating IAB helper.");
        // Setup finishes asynchronously, so mInitialized can still be false for some time after
        // Init returns.
        mHelper = new IabHelper(mActivity, PublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure mInitialized stays false, which makes RequestInfos and
                // RestoreAndUpdate refuse to run.
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    mInitialized = false;
                    return;
                }
                else
                	mInitialized = true;
                
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    public void ObtainCallbackInfos()
    {
    }
    	
	static boolean verifyPurchase(Purchase p)
	{
		// Checks the purchase's raw JSON against its signature using the stored key. The result is
		// false when the JSON, the signature or the key is empty.
		return IAPSecurity.verifyPurchaseInternal(PublicKey, p.getOriginalJson(), p.getSignature());
	}			

	// Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Listener for the PurchaseByID path. It reports through NativePurchaseCallback, with 1
        // and the order id on success, or 0 and an empty string on failure.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                // flagEndAsync clears the helper's in-progress mark, so the next request is not
                // refused as overlapping this failed one.
                mHelper.flagEndAsync();
                SDLActivity.NativePurchaseCallback(0, "");
                return;
            }
            if (!verifyPurchase(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                mHelper.flagEndAsync();
                SDLActivity.NativePurchaseCallback(0, "");
                return;
            }
            
            if(mCallback != null)
            {
            	mCallback.onIabPurchaseFinished(result, purchase);
            }
            
            Log.d(TAG, "Purchase successful.");

            // A purchase whose SKU differs from mCurrentProductID is ignored, and no callback is
            // made for it.
            if (purchase.getSku().equals(mCurrentProductID)) 
            {
            	if(mIsConsumable == 0)
            	{
            		// This flag is shared by all products, so IsPurchased returns true for any
            		// product once a non-consumable purchase succeeds.
            		mIsPurchased = true;
					SDLActivity.NativePurchaseCallback(1, purchase.getOrderId());
	                Log.d(TAG, "Purchase is bought.");
            	}	
            	else
            	{
	                // consumable item, so consume it
	                if(!mIsConsumeInProgress)
	                {
	                	mIsConsumeInProgress = true;
	                	Log.d(TAG, "We have a consumable. Consuming it.");
	                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	                }
            	}
            }
    	}
    };

	// Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerNew = new IabHelper.OnIabPurchaseFinishedListener() {
        // Same flow as the listener above, but it reports through PurchaseUniversalCallback with a
        // SKU so several products can be told apart. Failures report mCurrentProductID because no
        // purchase SKU is available.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "PurchaseNew finished new: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                mHelper.flagEndAsync();
                PurchaseUniversalCallback(mCurrentProductID, "",0);
                return;
            }
            if (!verifyPurchase(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                mHelper.flagEndAsync();
                PurchaseUniversalCallback(mCurrentProductID, "",0);
                return;
            }
            
            if(mCallback != null)
            {
            	mCallback.onIabPurchaseFinished(result, purchase);
            }
            
            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(mCurrentProductID)) 
            {
            	if(mIsConsumable == 0)
            	{
            		mIsPurchased = true;
					PurchaseUniversalCallback(purchase.getSku(),purchase.getOrderId(),1);
	                Log.d(TAG, "Purchase is bought.");
            	}	
            	else
            	{
	                // consumable item, so consume it
	                if(!mIsConsumeInProgress)
	                {
	                	mIsConsumeInProgress = true;
	                	Log.d(TAG, "We have a consumable. Consuming it.");
	                	mHelper.consumeAsync(purchase, mConsumeFinishedListenerNew);
	                }
            	}
            }
    	}
    };

    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerNew = new IabHelper.OnConsumeFinishedListener() {
        // Finishes a consumable purchase started by mPurchaseFinishedListenerNew and reports 1 or
        // 0 with the SKU and order id. It then clears the flag so another consume may start.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                PurchaseUniversalCallback(purchase.getSku(),purchase.getOrderId(),1);
            }
            else {
                complain("Error while consuming: " + result);
                PurchaseUniversalCallback(purchase.getSku(),purchase.getOrderId(),0);
            }

            Log.d(TAG, "End consumption flow.");
            mIsConsumeInProgress = false;
        }
    };

    
    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerRestore = new IabHelper.OnConsumeFinishedListener() {
        // Finishes a consume started during restore and reports through RestoreUniversalCallback.
        // Clearing the flag here is what ends the wait in the restore listener before it starts
        // the next consume.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                RestoreUniversalCallback(purchase.getSku(),1);
            }
            else {
                complain("Error while consuming: " + result);
                RestoreUniversalCallback(purchase.getSku(),0);
            }

            Log.d(TAG, "End consumption flow.");
            mIsConsumeInProgress = false;
        }
    };
    
    
    
    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Consume result for the single-ID path. A failure reports 0 with an empty order id rather
        // than the purchase's id.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
				SDLActivity.NativePurchaseCallback(1, purchase.getOrderId());
            }
            else 
            {
                complain("Error while consuming: " + result);
				SDLActivity.NativePurchaseCallback(0, "");
            }
            Log.d(TAG, "End consumption flow.");
            mIsConsumeInProgress = false;
        }
    };

    static boolean mIsPurchased = false;
    
    /**
     * Created when the class is initialised, so it is bound to the looper of that thread. Every
     * posted request below runs on that thread.
     */
    static final Handler myHandler = new Handler();
    
	/**
	 * Only one shared instance exists. PurchaseByID writes ProductID before posting it, so a
	 * second call that lands before run() executes replaces the product.
	 */
	private static class RunBeginPurchase implements Runnable 
	{
	    public String ProductID;

		public void run()
		{
			String payload = "";
			try
			{
				// mActivityResultCode is the request code the helper will later receive through
				// onActivityResult. The payload is always empty.
				mHelper.launchPurchaseFlow(mActivity, ProductID, mActivityResultCode , mPurchaseFinishedListener, payload);
			}
			catch(IllegalStateException e)
			{
				Log.v(TAG, "BAD Google Made us crash on an exception!");
										
				// Clears the helper's in-progress mark so that later purchases and queries are not
				// refused after this exception.
				mHelper.flagEndAsync();
			}
			Log.v(TAG, "launchPurchaseFlow");
			Log.v(TAG, ProductID);
	        
		}
	}
	static RunBeginPurchase mRunBeginPurchase = new RunBeginPurchase();

	/**
	 * Launches the purchase with mPurchaseFinishedListenerNew for the per-SKU JSON path. Unlike
	 * RunBeginPurchase, it does not catch an IllegalStateException from launchPurchaseFlow.
	 */
	private static class RunBeginPurchaseNew implements Runnable 
	{
	    public String ProductID;

		public void run()
		{
			String payload = "";
			mHelper.launchPurchaseFlow(mActivity, ProductID, mActivityResultCode , mPurchaseFinishedListenerNew, payload);
			Log.v(TAG, "launchPurchaseFlow");
			Log.v(TAG, ProductID);
	        
		}
	}
	static RunBeginPurchaseNew mRunBeginPurchaseNew = new RunBeginPurchaseNew();
	
	
    /**
     * Extends Security so that verifyPurchaseInternal can reuse its generatePublicKey.
     */
    private static class IAPSecurity extends Security
    {
    	private static final String SIGNATURE_ALGORITHM2 = "SHA1withRSA";
    	
	    /**
	     * Returns true only when the SHA1withRSA check succeeds. Every exception is logged and
	     * gives false.
	     */
	    public static boolean verifyInternal(PublicKey publicKey, String signedData, String signature) 
	    {
	        try {
	            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM2);
	            sig.initVerify(publicKey);
	            // getBytes uses the platform default charset, which is UTF-8 on Android, so the
	            // data must be hashed in the same encoding it was signed in.
	            sig.update(signedData.getBytes());

	            // Verify through the provider's engineVerify, called by reflection
                Method private_m = SignatureSpi.class.getDeclaredMethod("engineVerify", byte[].class);

                // engineVerify is protected in SignatureSpi, so it must be made accessible.
                // Calling it on sig works because Signature extends SignatureSpi. The signature
                // text is base64-decoded with the DEFAULT flags before it is passed in.
                private_m.setAccessible(true);
            	Object retobj = private_m.invoke(sig, new Object[] {Base64.decode(signature, Base64.DEFAULT)});
	            boolean ret = (Boolean) retobj;
	            
	            if(!ret)
	            	Log.e(TAG, "Signature verification failed."); 
	            else
	            	return true;
	            
	        }
	        
	        catch (NoSuchAlgorithmException e) {
	            Log.e(TAG, "NoSuchAlgorithmException."); 
	        }
	        catch (InvalidKeyException e) { 
	            Log.e(TAG, "Invalid key specification."); 
	        }
	        catch (SignatureException e) {
	            Log.e(TAG, "Signature exception."); 
	        }
	        catch(NoSuchMethodException e) {
	            Log.e(TAG, "NoSuchMethodException."); 
	        }
	        catch(Exception e)
	        {
	            // Catches every exception not handled above, such as reflection errors from invoke
	            // or an IllegalArgumentException from Base64.decode on malformed input.
	            Log.e(TAG, "IllegalAccessException."); 
	        }

	        return false;
	    }

    	public static boolean verifyPurchaseInternal(String base64PublicKey, String signedData, String signature) 
    	{
	        boolean ret = false;
	        // An empty key, data or signature returns false before any key parsing is attempted.
	        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
	                TextUtils.isEmpty(signature)) {
	            Log.e(TAG, "Purchase verification failed: missing data.");
	        }
	        else
	        {
		        PublicKey key = Security.generatePublicKey(base64PublicKey);
		        ret = verifyInternal(key, signedData, signature);
	        }   
	        return ret;
    }
    	
    }
	
    @Override
    public void Start() 
    {
    	// Only sets the flag, so repeated calls have no further effect.
    	if(mIsStarted == false)
    	{
        	mIsStarted = true;
    	}
    }
	
	public void Resume()
	{
		if(mIsStarted == true)
		{
		}
	}

	public void Pause()
	{
		if(mIsStarted == true)
		{
		}
	}
	
	/**
	 * Once the helper is disposed and set to null, Init must run again before any request or
	 * activity result can be handled.
	 */
	public void Destroy()
	{
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) 
        {
            mHelper.dispose();
        }
        mHelper = null;			
	}
	
    @Override
	// Called when QUERY USER HAVE OR NOT THIS PRODUCT
    public boolean IsPurchased(String Product)
    {
    	return mIsPurchased;
    }
	
    @Override
    public void Restore() 
    {
    	// getProductID always returns an empty string, so this is a restore with no product id.
    	RestoreByID(getProductID());
    }

    @Override
    public void Purchase() 
    {
    	PurchaseByID(getProductID(), 0);
    }
    
    
    @Override
    public void RestoreByID(String ProductID) 
    {
    	// When started, this only logs; the actual inventory query and restore callbacks come from
    	// RestoreAndUpdate.
    	if(mIsStarted)
    	{
    		if(ProductID == "")
    			ProductID = getProductID();
	
			Log.v(TAG, "Starting restore purchase");
    	
    	}
    }

    public void PurchaseByID(String ProductID, int Consumable)
    {
    	// Stores the product and its consumable flag in the shared state that
    	// mPurchaseFinishedListener reads. It then posts the launch to myHandler so the purchase
    	// flow starts on the handler's thread.
    	if(mIsStarted)
    	{
    		if(ProductID == "")
    			ProductID = getProductID();
	
    		mCurrentProductID = ProductID;
			mIsConsumable = Consumable;
			
			// Resetting the flag here lets a consume start for this purchase even if an earlier
			// consume never reported back.
			mIsConsumeInProgress = false; // no consume id start
	        
			Log.v(TAG, "beginPurchase: before");
			mRunBeginPurchase.ProductID = ProductID;
			myHandler.post(mRunBeginPurchase);
			Log.v(TAG, "beginPurchase: after log");
    	}
    }
    

    /* VERSION FOR SEVERAL IDS!!! */
    public void PurchaseByIDNew(String ProductID, int Consumable) 
    {
    	// Same as PurchaseByID, but it launches through mRunBeginPurchaseNew, whose listeners
    	// report per-SKU JSON rather than calling NativePurchaseCallback.
    	if(mIsStarted)
    	{
    		if(ProductID == "")
    			ProductID = getProductID();
	
    		mCurrentProductID = ProductID;
			mIsConsumable = Consumable;
			
			mIsConsumeInProgress = false; // no consume id start
	        
			Log.v(TAG, "beginPurchase: before");
			mRunBeginPurchaseNew.ProductID = ProductID;
			myHandler.post(mRunBeginPurchaseNew);
			Log.v(TAG, "beginPurchase: after log");
    	}
    }
    
    public void ForceEnded()
    {
        Log.v(TAG, "IAP ForceEnded");
    	myHandler.post(mForcePurchaseEnded);
    }
    
    static final Runnable mForcePurchaseEnded = new Runnable()
    {
    	public void run()
    	{
    	}
    };
    
    /**
     * SKU list that RequestInfos replaces and that RunRequestInfos queries.
     */
    public static ArrayList<String> sCurrentSkuList = new ArrayList<String>();
    /**
     * SKU list for RestoreAndUpdate. sConsumableFlags runs parallel to it, with entry i holding
     * the flag for SKU i.
     */
    public static ArrayList<String> sCurrentSkuListNew = new ArrayList<String>();
    public static ArrayList<Integer> sConsumableFlags = new ArrayList<Integer>();
    /**
     * True only when RestoreAndUpdate received a flag for every SKU. Without it the restore
     * listener reports product infos but checks no purchases.
     */
    public static boolean sCheckPurchase = false;
	static String sUniversalName = "NativeRequestInfosDone UNIVERSAL";
	
	/**
	 * Set by RequestInfos before it posts a query and cleared by either inventory listener. While
	 * it is true, RequestInfos drops new requests without reporting anything.
	 */
	public static boolean sIsInventoryInProgress = false;
    
	private static class RunRequestInfos implements Runnable 
	{
		public void run() 
		{
			Log.v(TAG, "RunRequestInfos started");
			// Clears any in-progress mark left by an interrupted flow, so queryInventoryAsync is
			// not refused.
			mHelper.flagEndAsync();	
	        
			// Passing true asks the query to include SKU details for every SKU in the list.
			mHelper.queryInventoryAsync(true, sCurrentSkuList, mRequestInfosListener);
		}
	}	
	static RunRequestInfos mRunRequestInfos = new RunRequestInfos();	
	/**
	 * Builds one IAPInfo for each listed SKU the store returned. A failed query, or one that found
	 * none of the SKUs, sends IAPInfosCallback with null.
	 */
	static IabHelper.QueryInventoryFinishedListener mRequestInfosListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	    {
	    	// NOT IN PROGRESS FOR SURE
	    	sIsInventoryInProgress = false;
	        Log.d(TAG, "Request Infos finished.");

	        if (result.isFailure()) 
	        {
	            complain("RequestInfos: Failed to query inventory: " + result);
	        	UniversalCallbackDispatcher.AddJSONCallback("IAPInfosCallback", null);
	            return;
	        }
	        else
	        {
				Log.d(TAG, "RequestInfos: Query inventory was successful.");
			
				int Count = sCurrentSkuList.size();
		    
				String SKU;
				SkuDetails sd;
		    	String SkuDetailsString;
		    	String SkuDetailsHead = "SkuDetails:";			
		    	// SkuDetails.toString returns "SkuDetails:" followed by the raw JSON, so this
		    	// 11-character prefix length is where the JSON starts. For example,
		    	// "SkuDetails:{...}" gives substring(11) beginning at '{'.
		    	int LengthSku = SkuDetailsHead.length();
		    	int i;
				JSONArray  JsonArr = new JSONArray();
		    	
		        for(i = 0; i < Count; i++)
		        {
		        	SKU = sCurrentSkuList.get(i);
			        sd = inventory.getSkuDetails(SKU);
		        	if(sd != null)
		        	{
		        		IAPInfo Info = new IAPInfo();
			        
			        	String ID = sd.getSku();
			        	Info.Title = sd.getTitle();
			        	Info.Desc = sd.getDescription();
			        	Info.ID = ID;

			        	String Price;
			        	SkuDetailsString = sd.toString();
			
			        	if(SkuDetailsString.length() > LengthSku)
			        	{
			        		// price and currency
			        		String JSONString = SkuDetailsString.substring(LengthSku);
			    	
			        		try
			        		{
			        			JSONObject o = new JSONObject(JSONString);
				        		// The price is in micros, so 990000 means 0.99 in the currency
				        		// read next. optString gives an empty string when a key is
				        		// missing.
				        		Price = o.optString("price_amount_micros");
			        			Info.Price = Price;
			        			String Currency = o.optString("price_currency_code");
			        			Info.Currency = Currency;
			        		}
			        		catch(Exception e)
			        		{
			        			// If parsing fails, Price and Currency stay null and toJSON leaves
			        			// them out for this SKU.
			        			Log.v("SDL", e.toString() + "");
			        			StackTraceElement[] elements = e.getStackTrace();		
			        			for(StackTraceElement o1: elements)			        	
			        			{
			        				Log.v("SDL", o1.toString());
			        			}
			        		}
			        	}
			        	else
			        	{
			        		// only price
			        		Price = sd.getPrice();
			        		// Fallback when toString is no longer than the prefix: it uses the
			        		// formatted price text and an empty currency.
			        		Info.Price = Price;
		        			Info.Currency = "";
			        	}
			        	
			        	try
			        	{
			        		JsonArr.put(Info.toJSON());
			        	}
						catch(Exception e)
						{
						}
			        	
						Log.d(TAG, "RequestInfos: DONE SKU: " + sd.toString());
			        }
			        else
			        {
			        	Log.d(TAG, "RequestInfos: Failed for SKU: " + SKU);
			        }
		        }
						        
		        // Finding no SKU reports null, the same signal as a failed query.
		        if(JsonArr.length() == 0)
		        {
		        	UniversalCallbackDispatcher.AddJSONCallback("IAPInfosCallback", null);	
		        }
		        else
		        {
		        	try
		        	{
		        		JSONObject jo = new JSONObject();
		        		jo.put("Infos", JsonArr);

		        		UniversalCallbackDispatcher.AddJSONCallback("IAPInfosCallback", jo);
		        		Log.d(TAG, "CALL: UniversalCallbackDispatcher.AddJSONCallback(\"IAPInfosCallback\", jo)");
		        		Log.d(TAG, "CALL: " + jo.toString());
		        	}
		        	catch(Exception e)
		        	{
		        		
		        	}
		        }
	        }
	    }
	};
	
	@Override
	public void RequestInfos(Object sCurrentSkuList_) 
	{
		// Returns without any callback when setup has not succeeded or a query is still pending.
		if(!mInitialized)
		{
			Log.v(TAG, "RequestInfos IabHelper not initialized.");
			return;
		}
		
		if(sIsInventoryInProgress)
			return;

		// A null list keeps the previous sCurrentSkuList. A non-null list must be an ArrayList of
		// Strings, or the cast throws.
		if(sCurrentSkuList_ != null)
		{
			sCurrentSkuList.clear();
			sCurrentSkuList.addAll((ArrayList<String>)sCurrentSkuList_);
		}
		
    	// If Start has not been called, the in-progress flag is not set and nothing is posted.
    	if(mIsStarted)
    	{
    		sIsInventoryInProgress = true;
    		myHandler.post(mRunRequestInfos);
    	}
	}   

	@Override
	public void RestoreAndUpdate(Object sCurrentSkuListNew_, Object sConsumableFlags_) 
	{
		// Checks whether the flag list matches the SKU list. For example, 3 SKUs with flags
		// [0,1,0] enables purchase checks, while 3 SKUs with 2 flags clears the flags and disables
		// them. A null SKU list keeps both previous lists and leaves sCheckPurchase true.
		if(!mInitialized)
		{
			Log.v(TAG, "RestoreAndUpdate IabHelper not initialized.");
			return;
		}
		
		// CHECK SIZES
		// AS WELL AS FOR CONSUMABLES
		sCheckPurchase = true;
		Log.v(TAG, "RestoreAndUpdate START");
		if(sCurrentSkuListNew_ != null)
		{
			sCurrentSkuListNew.clear();
			sCurrentSkuListNew.addAll((ArrayList<String>)sCurrentSkuListNew_);
			Integer Count = sCurrentSkuListNew.size();

			sConsumableFlags.clear();
			if(sConsumableFlags_ != null)
			{
				sConsumableFlags.addAll((ArrayList<Integer>)sConsumableFlags_);
				Integer CountCons = sConsumableFlags.size();
				
				if(CountCons != Count)
				{
					sConsumableFlags.clear();
					sCheckPurchase = false;
					Log.v(TAG, "RestoreAndUpdate Wrong Consumable Size: " + CountCons.toString() + " IDs Size: " + Count.toString());
				}
				else
				{
					// DEBUG
					for(int i = 0; i < CountCons; i++)
					{
						Log.v(TAG, "RestoreAndUpdate IAP ID: " + sCurrentSkuListNew.get(i) + " IsConsumable: " + sConsumableFlags.get(i).toString());
					}
				}				
			}
			else
				sCheckPurchase = false;
		}
	
    	if(mIsStarted)
    	{
    		// Unlike RequestInfos, this neither checks nor sets sIsInventoryInProgress before
    		// posting, although its listener clears that flag.
    		myHandler.post(mRunRestoreAndUpdate);
    	}
	}
	
	
	private static class RunRestoreAndUpdate implements Runnable 
	{
		public void run() 
		{
			Log.v(TAG, "RunRestoreAndUpdate started");
			// Clears any stale in-progress mark so the inventory query is not refused.
			mHelper.flagEndAsync();	
			
			mHelper.queryInventoryAsync(true, sCurrentSkuListNew, mRestoreAndUpdateListener);
		}
	}	
	static RunRestoreAndUpdate mRunRestoreAndUpdate = new RunRestoreAndUpdate();
	
	static IabHelper.QueryInventoryFinishedListener mRestoreAndUpdateListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	    // Reports the product infos found under the same "IAPInfosCallback" event as RequestInfos.
	    // Unlike that listener, a failure or an empty result sends nothing. When sCheckPurchase is
	    // true, it then reports owned purchases.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	    {
	    	sIsInventoryInProgress = false;
	        Log.d(TAG, "Request mRestoreAndUpdateListener finished.");

	        if (result.isFailure()) 
	        {
	            complain("mRestoreAndUpdateListener: Failed to query inventory: " + result);
	        }
	        else
	        {
				Log.d(TAG, "mRestoreAndUpdateListener: Query inventory was successful.");
			
				int Count = sCurrentSkuListNew.size();
		    
				String SKU;
				SkuDetails sd;
		    	String SkuDetailsString;
		    	String SkuDetailsHead = "SkuDetails:";			
		    	int LengthSku = SkuDetailsHead.length();
		    	int i;
				JSONArray  JsonArr = new JSONArray();

		    	
		        for(i = 0; i < Count; i++)
		        {
		        	SKU = sCurrentSkuListNew.get(i);
			        sd = inventory.getSkuDetails(SKU);
		        	if(sd != null)
		        	{
		        		IAPInfo Info = new IAPInfo();
			        
			        	String ID = sd.getSku();
			        	Info.Title = sd.getTitle();
			        	Info.Desc = sd.getDescription();
			        	Info.ID = ID;

			        	String Price;
			        	SkuDetailsString = sd.toString();
			
			        	if(SkuDetailsString.length() > LengthSku)
			        	{
			        		// price and currency
			        		String JSONString = SkuDetailsString.substring(LengthSku);
			    	
			        		try
			        		{
			        			JSONObject o = new JSONObject(JSONString);
				        		Price = o.optString("price_amount_micros");
			        			Info.Price = Price;
			        			String Currency = o.optString("price_currency_code");
			        			Info.Currency = Currency;
			        		}
			        		catch(Exception e)
			        		{
			        			Log.v("SDL", e.toString() + "");
			        			StackTraceElement[] elements = e.getStackTrace();		
			        			for(StackTraceElement o1: elements)			        	
			        			{
			        				Log.v("SDL", o1.toString());
			        			}
			        		}
			        	}
			        	else
			        	{
			        		// only price
			        		Price = sd.getPrice();
			        		Info.Price = Price;
		        			Info.Currency = "";
			        	}
			        	
			        	try
			        	{
			        		JsonArr.put(Info.toJSON());
			        	}
						catch(Exception e)
						{
						}
			        	
						Log.d(TAG, "RequestInfos: DONE SKU: " + sd.toString());
			        }
			        else
			        {
			        	Log.d(TAG, "RequestInfos: Failed for SKU: " + SKU);
			        }
		        }
						        
		        if(JsonArr.length() != 0)
		        {
		        	try
		        	{
		        		JSONObject jo = new JSONObject();
		        		jo.put("Infos", JsonArr);
		        		
		        		UniversalCallbackDispatcher.AddJSONCallback("IAPInfosCallback", jo);
	            		Log.d(TAG, "CALL: UniversalCallbackDispatcher.AddJSONCallback(\"IAPInfosCallback\", jo)");        		
	            		Log.d(TAG, "CALL: " + jo.toString());
		        	}
		        	catch(Exception e)
		        	{
		        		
		        	}
		        	
		        	// Without a consumable flag for each ID the purchases are not checked.
		        	if(!sCheckPurchase)
		        		return;
		        
	                // First pass, over non-consumables only: each owned purchase that passes
	                // verification is reported with RestoreUniversalCallback(SKU, 1). An SKU that
	                // is not owned gets no callback.
	                for(i = 0; i < Count; i++)
	                {
	                	SKU = sCurrentSkuListNew.get(i);
	            		// check non consumable
		                if(sConsumableFlags.get(i).intValue() == 0)
		                {
		                	Purchase purchased = inventory.getPurchase(SKU);
		                	
		                	boolean IsPurchased;
		                	if(purchased != null && verifyPurchase(purchased))
		                	{
		                		IsPurchased = true;
		                	}
		                	else
		                	{
		                		IsPurchased = false;
		                	}
		     		
		                	Log.d(TAG, "try to check a purchased earlier item: " + SKU);
			     		
		                	if(IsPurchased) 
		                	{
		                		Log.d(TAG, "GOT non-consumable purchased: " + SKU);
		                		mIsConsumeInProgress = true;
					
		                		RestoreUniversalCallback(SKU, 1);
		                	}
		                }
	                }	     		
			     		
	                // Second pass, which starts only after every non-consumable has been reported.
	                // Each owned and verified consumable is consumed in turn, and its restore
	                // callback comes from mConsumeFinishedListenerRestore when that consume
	                // finishes.
	                for(i = 0; i < Count; i++)
	                {
	                	SKU = sCurrentSkuListNew.get(i);
	                	// consumable
	                	if(sConsumableFlags.get(i).intValue() != 0)
	                	{
				     	
			    			Purchase purchased = inventory.getPurchase(SKU);
			    			boolean IsPurchased;
			    			if(purchased != null && verifyPurchase(purchased))
			    			{
			    				IsPurchased = true;
			    			}
			    			else
			    			{
			    				IsPurchased = false;
			    			}
			    			Log.d(TAG, "try to check a purchased earlier item: " + SKU);
			    			if(IsPurchased)
			    			{
			    				Log.d(TAG, "consume earlier purchased: " + SKU);
			    		
			    				// wait until the previous consume has finished
			    				while(mIsConsumeInProgress){}
			    				mIsConsumeInProgress = true;
			    				mHelper.consumeAsync(purchased, mConsumeFinishedListenerRestore);
			    			}
	                	}
	                }
	            
			        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		        }
	        }
	    }
	};	
	
}
