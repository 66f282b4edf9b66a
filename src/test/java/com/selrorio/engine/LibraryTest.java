/*
 * Checks that AchievementService forwards each call to its implementation and accepts a null one,
 * which activity results restart it, what the two factories register and publish, and the defaults
 * of the base IAP and ExpansionHandler.
 */
package com.selrorio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selrorio.rescuequest.PM2Activity;
import com.selrorio.rescuequest.PM2DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
	/** Records each call that reaches it. */
	static class RecordingImpl extends AchievementServiceImpl
	{
		/**
		 * Recorded in call order, so the test can compare the exact sequence.
		 */
		final List<String> calls = new ArrayList<String>();
		
		public void Init(SDLActivity activity) {calls.add("Init");}
		public void UpdateProgress(String AchievementID, float ProgressPercent, Object UserData) {calls.add("UpdateProgress " + AchievementID + " " + ProgressPercent + " " + UserData);}
		public void Unlock(String AchievementID) {calls.add("Unlock " + AchievementID);}
		public void Pause() {calls.add("Pause");}
		public void Resume() {calls.add("Resume");}
		public void SignIn() {calls.add("SignIn");}
		public void SignOut() {calls.add("SignOut");}
		public void Start() {calls.add("Start");}
		public void Stop() {calls.add("Stop");}
		public void ShowAchievements() {calls.add("ShowAchievements");}
		public void Destroy() {calls.add("Destroy");}
		public void ResetAll() {calls.add("ResetAll");}
	}
	
	/**
	 * Calls every method of the service once, with a null activity for Init.
	 */
	private static void useEveryCall(AchievementService service)
	{
		service.Init(null);
		service.UpdateProgress("first", 50, "data");
		service.Unlock("first");
		// PauseEnd and ResumeEnd reach the implementation as Pause and Resume.
		service.PauseEnd();
		service.ResumeEnd();
		service.SignIn();
		service.SignOut();
		service.Start();
		service.Stop();
		service.ShowAchievements();
		service.Destroy();
		service.ResetAll();
	}
	
	@Test
	public void achievementServiceHandsEachCallToItsImplAndWithoutOneDoesNothing()
	{
		RecordingImpl impl = new RecordingImpl();
		useEveryCall(new AchievementService(impl));
		// With no implementation the same calls must neither throw nor record anything.
		useEveryCall(new AchievementService(null));
		
		assertEquals(List.of("Init", "UpdateProgress first 50.0 data", "Unlock first", "Pause", "Resume", "SignIn", "SignOut",
				"Start", "Stop", "ShowAchievements", "Destroy", "ResetAll"), impl.calls);
	}
	
	@Test
	public void onlyAResolvedErrorRestartsTheAchievementService()
	{
		RecordingImpl impl = new RecordingImpl();
		AchievementService service = new AchievementService(impl);
		
		assertFalse(service.onActivityResult(AchievementService.REQUEST_CODE_RESOLVE_ERR, Activity.RESULT_CANCELED, null));
		assertFalse(service.onActivityResult(AchievementService.REQUEST_ACHIEVEMENTS, Activity.RESULT_OK, null));
		// Only a resolved error with RESULT_OK is consumed, and it calls Start once.
		assertTrue(service.onActivityResult(AchievementService.REQUEST_CODE_RESOLVE_ERR, Activity.RESULT_OK, null));
		assertEquals(List.of("Start"), impl.calls);
	}
	
	@Test
	public void factoriesRegisterAndPublishOnlyWhatTheyHold()
	{
		SDLActivity activity = Robolectric.buildActivity(PM2Activity.class).setup().get();
		// Cleared because building PM2Activity already published these.
		SDLActivity.SetExpansionHandler(null);
		SDLActivity.SetIAP(null);
		LifeCycle lifeCycle = new LifeCycle();
		IAP iap = new IAP();
		
		// Neither these constructors nor a Setup with a null activity may register or publish
		// anything.
		new GoogleFactory(activity, lifeCycle, null);
		new SelrorioDistributorFactory(activity, lifeCycle, null);
		new SelrorioDistributorFactory(iap).Setup(null, null, null);
		assertTrue(lifeCycle.mListeners.isEmpty());
		assertNull(SDLActivity.mExpansionHandler);
		assertNull(SDLActivity.mIAP);
		
		// Setup with an activity stores the key in IAP.PublicKey, adds the handler and publishes
		// it.
		new GoogleFactory(PM2DownloaderService.class, "key").Setup(activity, lifeCycle, null);
		new SelrorioDistributorFactory(iap).Setup(activity, lifeCycle, null);
		assertEquals("key", IAP.PublicKey);
		assertTrue(lifeCycle.mListeners.get(0) instanceof GoogleExpansionHandler);
		assertSame(lifeCycle.mListeners.get(0), SDLActivity.mExpansionHandler);
		// Listeners follow the order of the Setup calls: handler first, then the IAP.
		assertSame(iap, lifeCycle.mListeners.get(1));
		assertSame(iap, SDLActivity.mIAP);
		// Reset because the key is static and would otherwise carry into later tests.
		IAP.PublicKey = "";
	}
	
	@Test
	public void baseListenersOfferNothing()
	{
		IAP iap = new IAP();
		// The base IAP consumes any result carrying its request code, even a cancelled one, and no
		// other.
		assertTrue(iap.onActivityResult(IAP.mActivityResultCode, Activity.RESULT_CANCELED, null));
		assertFalse(iap.onActivityResult(IAP.mActivityResultCode + 1, Activity.RESULT_OK, null));
		iap.Purchase();
		assertFalse(iap.IsPurchased(""));
		
		ExpansionHandler handler = new ExpansionHandler();
		assertFalse(handler.NeedDownload());
		assertFalse(handler.IsExpansionDownloadCompleted());
		assertNull(handler.GetMainObb());
	}
}
