/*
 * Checks that starting PM2Activity builds and publishes the game's lifecycle listeners, and that
 * LifeCycle passes each activity event to every listener. Recorder logs the name of each callback
 * it gets, so a test can compare whole event sequences. Its consumes flag decides whether it
 * claims an activity result.
 */
package com.selrorio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.selrorio.rescuequest.PM2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** Records each event it gets; consumes activity results when told to. */
	static class Recorder extends LifeCycleListener
	{
		final List<String> events = new ArrayList<String>();
		/**
		 * The value onActivityResult returns, so a test can make this recorder claim a result.
		 */
		boolean consumes = false;
		
		public void Start() {events.add("Start");}
		public void Stop() {events.add("Stop");}
		public void Destroy() {events.add("Destroy");}
		public void PauseBegin() {events.add("PauseBegin");}
		public void PauseEnd() {events.add("PauseEnd");}
		public void ResumeBegin() {events.add("ResumeBegin");}
		public void ResumeEnd() {events.add("ResumeEnd");}
		public void WindowFocusChanged(boolean hasFocus) {events.add("WindowFocusChanged " + hasFocus);}
		protected void onSaveInstanceState(Bundle outState) {events.add("onSaveInstanceState");}
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			events.add("onActivityResult " + requestCode);
			return consumes;
		}
	}
	
	@Test
	public void startSetsUpAndPublishesTheGamesParts()
	{
		// mHelper is static, so it is cleared first; the check below then proves this start set
		// it.
		IAPGoogleSelrorio.mHelper = null;
		SDLActivity activity = Robolectric.buildActivity(PM2Activity.class).setup().get();
		
		assertSame(activity, SDLActivity.mSingleton);
		List<LifeCycleListener> listeners = activity.mLifeCycle.mListeners;
		// The expected order is Facebook, expansion files, then IAP, and the two static fields
		// hold those same objects.
		assertEquals(3, listeners.size());
		assertTrue(listeners.get(0) instanceof FacebookManager);
		assertTrue(listeners.get(1) instanceof GoogleExpansionHandler);
		assertTrue(listeners.get(2) instanceof IAPGoogleSelrorio);
		assertSame(listeners.get(1), SDLActivity.mExpansionHandler);
		assertSame(listeners.get(2), SDLActivity.mIAP);
		// the Create event reached the IAP, which set up its billing helper
		assertNotNull(IAPGoogleSelrorio.mHelper);
		assertTrue(activity.mTextEdit.isFocused());
	}
	
	@Test
	public void eachLifeCycleEventReachesEveryListenerThroughRecreation()
	{
		ActivityController<PM2Activity> controller = Robolectric.buildActivity(PM2Activity.class).setup();
		SDLActivity activity = controller.get();
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		activity.mLifeCycle.AddListener(first);
		activity.mLifeCycle.AddListener(second);
		
		// The recorders are added after setup, so the startup events are not in their lists.
		// recreate pauses, stops, saves state and destroys the old activity.
		controller.windowFocusChanged(false).pause().resume().recreate();
		
		List<String> expected = List.of("WindowFocusChanged false", "PauseBegin", "PauseEnd", "ResumeBegin", "ResumeEnd",
				"PauseBegin", "PauseEnd", "Stop", "onSaveInstanceState", "Destroy");
		assertEquals(expected, first.events);
		assertEquals(expected, second.events);
		// The new activity's listener list holds only the three built at start, not the recorders
		// added to the old one.
		assertNotSame(activity, controller.get());
		assertSame(controller.get(), SDLActivity.mSingleton);
		assertEquals(3, ((SDLActivity) controller.get()).mLifeCycle.mListeners.size());
	}
	
	@Test
	public void aConsumedActivityResultIsOfferedNoFurther()
	{
		LifeCycle lifeCycle = new LifeCycle();
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		lifeCycle.AddListener(first);
		lifeCycle.AddListener(second);
		
		// Neither recorder consumes, so both see request 7 and the call returns false.
		assertFalse(lifeCycle.onActivityResult(7, 0, null));
		first.consumes = true;
		// Once the first recorder consumes, the call returns true and the second never sees
		// request 8.
		assertTrue(lifeCycle.onActivityResult(8, 0, null));
		
		assertEquals(List.of("onActivityResult 7", "onActivityResult 8"), first.events);
		assertEquals(List.of("onActivityResult 7"), second.events);
	}
}
