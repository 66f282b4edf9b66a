/*
 * Drives FacebookManager through the Graph and Session test classes under Robolectric: sign-in and
 * logout, token caching, restoring a saved session, friend lookups and posts. Each test compares
 * the native callbacks recorded by ShadowSDLActivity and, for posts, what Graph stored. setUp
 * builds a three-user graph in which user 1 signs in with users 2 and 3 as friends, clears any
 * active session and turns off token caching. Only then does it build the activity and clear the
 * call log.
 */
package com.selrorio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.facebook.Graph;
import com.facebook.Session;
import com.selrorio.rescuequest.PM2Activity;

import nativeengine.ShadowSDLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * Kept so tests can pause, stop, save and destroy the activity.
	 */
	private ActivityController<PM2Activity> mController;
	
	@Before
	public void setUp()
	{
		Graph.clear();
		Graph.addUser("1", "Ann Lee", "Ann");
		Graph.addUser("2", "Bob Ray", "Bob");
		Graph.addUser("3", "Cid Poe", "Cid");
		Graph.addFriends("1", "2");
		Graph.addFriends("1", "3");
		Graph.setSigningUser("1");
		// No session or cached token carries over from an earlier test.
		Session.setActiveSession(null);
		FacebookManager.SetDoCacheAccessToken(false);
		mController = Robolectric.buildActivity(PM2Activity.class).setup();
		ShadowSDLActivity.calls.clear();
	}
	
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Answers the sign-in or permission screen last started, as the user would. */
	private Intent answerScreen(int resultCode)
	{
		// The result goes back through SDLActivity.onActivityResult to the LifeCycle's listeners,
		// and idle then runs what it posts.
		Intent screen = shadowOf(mController.get()).getNextStartedActivityForResult().intent;
		shadowOf(mController.get()).receiveResult(screen, resultCode, null);
		idle();
		return screen;
	}
	
	private void signIn()
	{
		FacebookManager.onClickLogin();
		answerScreen(Activity.RESULT_OK);
		// Clears sign-in's own callbacks, so callers compare only what follows.
		ShadowSDLActivity.calls.clear();
	}
	
	@Test
	public void signInFetchesTheProfileAndLogoutClosesTheSession()
	{
		// Read before sign-in so the later check can count exactly one activation from the resume.
		int activations = AppEventsLogger.getActivationCount();
		FacebookManager.onClickLogin();
		assertEquals(Session.ACTION_SIGN_IN, answerScreen(Activity.RESULT_OK).getAction());
		
		// A successful sign-in reports 2, then 3, then 7.
		assertEquals(List.of("onNativeFacebookChanged(2)", "onNativeFacebookChanged(3)", "onNativeFacebookChanged(7)"), ShadowSDLActivity.calls);
		assertEquals("1", FacebookManager.GetId());
		assertEquals("Ann Lee", FacebookManager.GetName());
		assertEquals("Ann", FacebookManager.GetFirstName());
		// The picture URL is built from the user id with fixed 64 by 64 size parameters.
		assertEquals("http://graph.facebook.com/1/picture?type=large&width=64&height=64", FacebookManager.GetPictureUrl());
		assertTrue(FacebookManager.GetIsConnected());
		
		FacebookManager.Logout();
		assertNull(Session.getActiveSession());
		assertFalse(FacebookManager.GetIsConnected());
		// Logout also empties the stored profile fields.
		assertEquals("", FacebookManager.GetName());
		mController.pause().resume();
		assertEquals(activations + 1, AppEventsLogger.getActivationCount());
		// Index 3 is the logout's report, after the three sign-in calls.
		assertEquals("onNativeFacebookChanged(6)", ShadowSDLActivity.calls.get(3));
	}
	
	@Test
	public void aCancelledSignInFailsAndTheNextOneShowsTheScreenAgain()
	{
		FacebookManager.onClickLogin();
		answerScreen(Activity.RESULT_CANCELED);
		FacebookManager.onClickLogin();
		answerScreen(Activity.RESULT_OK);
		
		// The cancelled attempt reports 5 where a success reports 3 and 7, and the next click
		// starts the screen again.
		assertEquals(List.of("onNativeFacebookChanged(2)", "onNativeFacebookChanged(5)",
				"onNativeFacebookChanged(2)", "onNativeFacebookChanged(3)", "onNativeFacebookChanged(7)"), ShadowSDLActivity.calls);
	}
	
	@Test
	public void onlyACachedTokenSignsInAgainWithoutTheScreen()
	{
		FacebookManager.SetDoCacheAccessToken(true);
		signIn();
		FacebookManager.Logout();
		FacebookManager.onClickLogin();
		idle();
		// With caching on, the click after logout signs in again without starting a screen.
		assertNull(shadowOf(mController.get()).getNextStartedActivityForResult());
		assertEquals(List.of("onNativeFacebookChanged(6)", "onNativeFacebookChanged(3)", "onNativeFacebookChanged(7)"), ShadowSDLActivity.calls);
		
		FacebookManager.SetDoCacheAccessToken(false);
		// With caching off again, the next click needs the screen.
		FacebookManager.Logout();
		FacebookManager.onClickLogin();
		assertEquals(Session.ACTION_SIGN_IN, shadowOf(mController.get()).getNextStartedActivityForResult().intent.getAction());
	}
	
	@Test
	public void theEmptyHandlerSilencesStatesUntilStartAndASavedSessionIsRestored()
	{
		signIn();
		FacebookManager.SetEmptyHandler();
		// Under the empty handler the achievement reports 0, and granting the permission below
		// reports no state change.
		FacebookManager.PostAchievement1("http://x/ach");
		idle();
		answerScreen(Activity.RESULT_OK);
		
		mController.pause().stop().start().resume();
		// Saved while signed in, so the bundle holds the open session.
		Bundle saved = new Bundle();
		mController.saveInstanceState(saved);
		FacebookManager.Logout();
		mController.pause().stop().destroy();
		// the process is gone with its active session; the activity comes back from its saved state
		mController = Robolectric.buildActivity(PM2Activity.class).setup(saved);
		// The restored session is open even though Logout closed the previous one before destroy.
		assertTrue(Session.getActiveSession().isOpened());
		FacebookManager.Logout();
		assertEquals(List.of("NativeFacebookAchievRequestComplete(0)", "onNativeFacebookChanged(6)", "onNativeFacebookChanged(6)"),
				ShadowSDLActivity.calls);
	}
	
	@Test
	public void friendsReachNativeCodeByIndex()
	{
		// Before sign-in no request is made and nothing is reported.
		assertFalse(FacebookManager.getFriends());
		signIn();
		FacebookManager.getFriends();
		FacebookManager.Logout();
		idle();
		// This sign-in clears the call log, so only the calls after it are compared.
		signIn();
		assertTrue(FacebookManager.getFriends());
		idle();
		// Friends come back in the order 2, 3, so index 1 gives user 3. Index 2 is past the two
		// friends and gives nothing.
		FacebookManager.GetFacebookFriendUserData(1);
		FacebookManager.GetFacebookFriendUserData(2);
		// With the graph emptied, the fetch reports -125 instead of a count.
		Graph.clear();
		FacebookManager.getFriends();
		idle();
		
		assertEquals(List.of("NativeFacebookFrindsNumber(2)",
				"NativeSetFacebookUserData(3, Cid Poe, Cid, http://graph.facebook.com/3/picture?type=large&width=64&height=64)",
				"NativeFacebookFrindsNumber(-125)"), ShadowSDLActivity.calls);
	}
	
	@Test
	public void postsAskForThePublishPermissionThenReachTheGraph()
	{
		signIn();
		FacebookManager.PostScore("http://x/game", "1", 1500);
		idle();
		// The first score post reports 0 and asks for exactly publish_actions. Granting it reports
		// state 4.
		assertEquals(List.of("publish_actions"), answerScreen(Activity.RESULT_OK).getStringArrayListExtra(Session.EXTRA_PERMISSIONS));
		FacebookManager.PostScore("http://x/game", "1", 1500);
		idle();
		FacebookManager.PostAchievement("http://x/ach", "1");
		FacebookManager.PostAchievement1("http://x/ach1");
		idle();
		// The query string becomes post parameters: the test expects the first a to be kept and
		// %20 decoded to a space.
		FacebookManager.PostStory("game:rescue", "a=1&b=x%20y&a=2");
		FacebookManager.PostStory("game:save", "c=3");
		idle();
		
		assertEquals(List.of("NativeFacebookPostScoreRequestComplete(0)", "onNativeFacebookChanged(4)",
				"NativeFacebookPostScoreRequestComplete(1)", "NativeFacebookAchievRequestComplete(1)",
				"NativeFacebookAchievRequestComplete(1)", "NativeFacebookPostStoryRequestComplete(1)",
				"NativeFacebookPostStoryRequestComplete(1)"), ShadowSDLActivity.calls);
		List<Graph.Post> posts = Graph.getPosts();
		// Only one score post is stored, so the first one, which reported 0, never reached the
		// graph.
		assertEquals("/me/scores", posts.get(0).path);
		assertEquals("1500", posts.get(0).params.getString("score"));
		assertEquals("/me/achievements", posts.get(1).path);
		assertEquals("http://x/ach", posts.get(1).params.getString("achievement"));
		assertEquals("http://x/ach1", posts.get(2).params.getString("achievement"));
		// The story path is a slash followed by the action name.
		assertEquals("/game:rescue", posts.get(3).path);
		assertEquals("1", posts.get(3).params.getString("a"));
		assertEquals("x y", posts.get(3).params.getString("b"));
		assertEquals("/game:save", posts.get(4).path);
	}
}
