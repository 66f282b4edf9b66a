/*
 * Drives the game's in-app purchase code inside a Robolectric activity against the stub billing
 * classes. setUp lists one product in the static Store, starts PM2Activity, takes the IAP object
 * the activity publishes and clears the native calls recorded during startup. Each test then
 * starts purchases or queries and idles the main looper so posted answers run. It answers the
 * purchase screen through the activity's shadow, then compares the recorded native calls and log
 * lines with what native code should get.
 */
package com.selrorio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.Store;
import com.selrorio.rescuequest.PM2Activity;

import nativeengine.ShadowSDLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private static final String COINS = "{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,"
			+ "\"price_currency_code\":\"USD\",\"title\":\"Coins\",\"description\":\"A bag of coins\"}";
	/**
	 * What native code should get for the COINS product: price_amount_micros 990000 becomes the
	 * string "990000", and the title, description and currency are copied from the store JSON.
	 */
	private static final String COINS_INFOS = "nativeAddJSONCallback(IAPInfosCallback, {\"Infos\":[{\"ID\":\"coins\",\"Price\":\"990000\","
			+ "\"Title\":\"Coins\",\"Desc\":\"A bag of coins\",\"Currency\":\"USD\"}]})";
	private static final String OWNED_COINS = "{\"productId\":\"coins\",\"orderId\":\"GPA.1\"}";
	
	private ActivityController<PM2Activity> mController;
	private ShadowActivity mScreens;
	private IAP mIap;
	
	@Before
	public void setUp() throws Exception
	{
		// Store is static and outlives each test, so it is emptied before the one product is
		// listed.
		Store.clear();
		Store.addProduct(COINS);
		mController = Robolectric.buildActivity(PM2Activity.class).setup();
		mScreens = shadowOf(mController.get());
		// Starting the activity publishes its IAP listener in this static field.
		mIap = SDLActivity.mIAP;
		ShadowSDLActivity.calls.clear();
	}
	
	private static void idle()
	{
		// The stub billing helper posts setup, queries and consumes to the main looper, so nothing
		// answers until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Answers the purchase screen last started, as the user would. */
	private void answerScreen(int resultCode)
	{
		// Takes the oldest started screen not yet taken; its request code must be the purchase
		// code for the IAP to claim the result.
		ShadowActivity.IntentForResult screen = mScreens.getNextStartedActivityForResult();
		assertEquals(IAP.mActivityResultCode, screen.requestCode);
		mScreens.receiveResult(screen.intent, resultCode, null);
	}
	
	private static boolean logged(String message)
	{
		return ShadowLog.getLogsForTag("SDL IAP Selrorio").stream().anyMatch(item -> item.msg.equals(message));
	}
	
	@Test
	public void purchasesAnswerUnpaidAndAPurchaseThatDoesNotVerifyIsRefused() throws Exception
	{
		mIap.PurchaseByID("coins", 1);
		idle();
		// a second purchase while the screen is still open is refused by the helper and caught
		mIap.PurchaseByID("gems", 1);
		idle();
		// Store owns no coins yet, so this answer reports unpaid and native code gets
		// NativePurchaseCallback(0, ).
		answerScreen(Activity.RESULT_OK);
		assertNull(mScreens.getNextStartedActivityForResult());
		
		// The New variant answers unpaid with a JSON callback naming the product, with Success 0
		// and an empty OrderId.
		mIap.PurchaseByIDNew("gems", 0);
		idle();
		answerScreen(Activity.RESULT_CANCELED);
		
		// For coins the helper now returns this owned purchase on RESULT_OK. The log check below
		// expects its verification to fail, so native code still gets 0 and coins stays
		// unpurchased.
		Store.addOwnedPurchase(new Purchase(OWNED_COINS, "c2lnbmVk"));
		mIap.Purchase();
		idle();
		answerScreen(Activity.RESULT_OK);
		mIap.PurchaseByID("coins", 0);
		idle();
		answerScreen(Activity.RESULT_OK);
		
		assertEquals(List.of("NativePurchaseCallback(0, )",
				"nativeAddJSONCallback(IAPPurchaseCallback, {\"ProductID\":\"gems\",\"Success\":0,\"OrderId\":\"\"})",
				"NativePurchaseCallback(0, )", "NativePurchaseCallback(0, )"), ShadowSDLActivity.calls);
		assertTrue(logged("Error purchasing. Authenticity verification failed."));
		assertFalse(mIap.IsPurchased("coins"));
		
		// Destroying the activity is expected to dispose the helper and clear the static field.
		mController.pause().stop().destroy();
		assertNull(IAPGoogleSelrorio.mHelper);
	}
	
	@Test
	public void onlyThePurchaseRequestCodeReachesTheHelper()
	{
		LifeCycle lifeCycle = ((SDLActivity) mController.get()).mLifeCycle;
		mIap.PurchaseByID("coins", 0);
		idle();
		// Another request code is not claimed and reaches no native call, because the stub helper
		// answers only its own request code.
		assertFalse(lifeCycle.onActivityResult(IAP.mActivityResultCode + 1, Activity.RESULT_OK, null));
		assertTrue(ShadowSDLActivity.calls.isEmpty());
		assertTrue(lifeCycle.onActivityResult(IAP.mActivityResultCode, Activity.RESULT_OK, null));
		assertEquals(List.of("NativePurchaseCallback(0, )"), ShadowSDLActivity.calls);
	}
	
	@Test
	public void verificationRefusesMissingDataAndABadSignature() throws Exception
	{
		// Builds the game's key pair, and a signature over the same JSON from a second pair, which
		// is well formed but cannot verify under the game's key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair gameKey = generator.generateKeyPair();
		Signature otherSigner = Signature.getInstance("SHA1withRSA");
		otherSigner.initSign(generator.generateKeyPair().getPrivate());
		otherSigner.update(OWNED_COINS.getBytes());
		String otherSignature = Base64.getEncoder().encodeToString(otherSigner.sign());
		
		// With no key handed over yet, verification stops at missing data and never checks the
		// signature.
		assertFalse(IAPGoogleSelrorio.verifyPurchase(new Purchase(OWNED_COINS, otherSignature)));
		assertTrue(logged("Purchase verification failed: missing data."));
		assertFalse(logged("Signature verification failed."));
		
		// the key the game hands its GoogleFactory is the one purchases are verified with
		new GoogleFactory(null, Base64.getEncoder().encodeToString(gameKey.getPublic().getEncoded()));
		assertFalse(IAPGoogleSelrorio.verifyPurchase(new Purchase(OWNED_COINS, "")));
		assertFalse(logged("Signature verification failed."));
		assertFalse(IAPGoogleSelrorio.verifyPurchase(new Purchase(OWNED_COINS, otherSignature)));
		assertTrue(logged("Signature verification failed."));
		// IAP.PublicKey is static; putting it back keeps this test's key out of later tests.
		IAP.PublicKey = "";
	}
	
	@Test
	public void storeInfosAndRestoreReachNativeCode() throws Exception
	{
		Store.addOwnedPurchase(new Purchase(OWNED_COINS, "c2lnbmVk"));
		// Store lists only coins, so the first query's infos hold coins alone and a query for gems
		// alone gets null.
		mIap.RequestInfos(new ArrayList<String>(List.of("coins", "gems")));
		idle();
		mIap.RequestInfos(new ArrayList<String>(List.of("gems")));
		idle();
		// Restore is expected to check coins as an earlier purchase, as the log line shows, and to
		// send its infos again.
		mIap.RestoreAndUpdate(new ArrayList<String>(List.of("coins")), new ArrayList<Integer>(List.of(0)));
		idle();
		
		assertEquals(List.of(COINS_INFOS, "nativeAddJSONCallback(IAPInfosCallback, null)", COINS_INFOS), ShadowSDLActivity.calls);
		assertTrue(logged("try to check a purchased earlier item: coins"));
	}
	
	@Test
	public void restoreWithoutAFlagForEachIdSkipsThePurchaseChecks()
	{
		mIap.RestoreAndUpdate(new ArrayList<String>(List.of("coins")), new ArrayList<Integer>(List.of(0, 1)));
		idle();
		mIap.RestoreAndUpdate(new ArrayList<String>(List.of("coins")), null);
		idle();
		
		assertEquals(List.of(COINS_INFOS, COINS_INFOS), ShadowSDLActivity.calls);
		assertFalse(logged("try to check a purchased earlier item: coins"));
	}
}
