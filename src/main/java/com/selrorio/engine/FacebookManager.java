/*
 * Keeps the app's login state in step with the Graph API session and reports it to native code. As
 * a lifecycle listener it restores a saved session on Create and reopens it if it holds a loaded
 * token. It attaches its status callback on Start, detaches the current callback on Stop, and
 * forwards activity results to the session. Static entry points open the login flow, log out,
 * fetch friends and relay score, achievement and story posts to helper classes. When the status
 * callback sees OPENED, it requests the user's profile, and the reply fills the static profile
 * fields and sets the connected flag.
 */
package com.selrorio.engine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FacebookManager extends LifeCycleListener
{
	public static final String TAG = "SelrorioFacebookManager";
	
	/**
	 * Set by Create; until then, the static entry points that check it skip their session work.
	 */
	private static FacebookManager mSingleton;
	/**
	 * The profile fields start empty and are filled by the /me reply; Logout resets them to empty.
	 */
	private static String mId = "";
	private static String mName = "";
	private static String mPictureUrl = "";
	private static String mFirstName = "";
	/**
	 * Set true when a profile reply carrying a graph object arrives, and cleared by Logout.
	 */
	private static boolean mIsConnected = false;
	/**
	 * When true, Logout closes the session but keeps the cached token; when false, it also clears
	 * the token information.
	 */
	private static boolean mDoCacheAccessToken = false;
	
	public static String GetId() {return mId;}
	public static String GetName() {return mName;}
	public static String GetPictureUrl() {return mPictureUrl;}
	public static String GetFirstName() {return mFirstName;}
	public static void SetDoCacheAccessToken(boolean Val) {mDoCacheAccessToken = Val;}
	public static boolean GetIsConnected() {return mIsConnected;}
	
	/**
	 * Application id given to the sessions that createSession builds.
	 */
	private static String AppId;
	/**
	 * Friends from the latest friends reply, indexed by GetFacebookFriendUserData; null until a
	 * reply arrives and again after Logout.
	 */
	private static Vector<GraphUser> mFriends;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private Session.StatusCallback statusEmptyCallback = new SessionStatusEmptyCallback();
	/**
	 * The callback currently registered on the session, tracked so that Stop removes the right
	 * one.
	 */
	private Session.StatusCallback mCurrentSessionCallback;
	
	// Constants
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
	/**
	 * Codes sent to SDLActivity.onNativeFacebookChanged, one per session state, plus 7 when the
	 * profile reply arrives.
	 */
	int FBZS_CREATED = 0;
	int FBZS_CREATED_TOKEN_LOADED = 1;
	int FBZS_OPENING = 2;
	int FBZS_OPENED = 3;
	int FBZS_OPENED_TOKEN_UPDATED = 4;
	int FBZS_CLOSED_LOGIN_FAILED = 5;
	int FBZS_CLOSED = 6;
	int FBZS_OPENED_GRAPH_API_RECEIVED = 7;

	/**
	 * Sets the singleton and builds the helpers' handlers. Only when no session is active and a
	 * saved bundle exists does it restore that session; a restored session in the
	 * CREATED_TOKEN_LOADED state is then opened for read with profile and friends permissions.
	 */
	@Override
	public void Create(Bundle savedInstanceState)
	{
		mSingleton = this;
		Log.v("SDL", "FacebookManager create");
		
		// The helper handlers are built here, so they post to the looper of the thread running
		// Create.
		FacebookAchiev.Create();
		FacebookScore.Create();
		FacebookStory.Create();

		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Session session = Session.getActiveSession();
		if (session == null)
		{
		    // With no saved bundle, session stays null and nothing is opened.
		    if (savedInstanceState != null)
		    {
		        session = Session.restoreSession(SDLActivity.mSingleton, null, statusCallback, savedInstanceState);
		        mCurrentSessionCallback = statusCallback;
		    }
	        if (session != null)
			{
		        Session.setActiveSession(session);
			    List<String> permissions = new ArrayList<String>();
			    permissions.add("public_profile");
			    permissions.add("user_friends");
			    
		        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
		        {
		            session.openForRead(new Session.OpenRequest(SDLActivity.mSingleton).setCallback(statusCallback).setPermissions(permissions));
		            mCurrentSessionCallback = statusCallback;
		        }
			}
		}
	}
	
	@Override
	public void Destroy()
	{
	}

	/**
	 * Re-attaches statusCallback on each start, pairing with Stop, which removes whichever
	 * callback is current.
	 */
	@Override
	public void Start()
	{
		if (mSingleton != null)
		{
			Session session = Session.getActiveSession();
			if (session != null)
			{
				session.addCallback(statusCallback);
				mCurrentSessionCallback = statusCallback;
			}
		}
	}

	@Override
	public void PauseBegin() {
	}

	@Override
	public void PauseEnd() {
	}

	/**
	 * Reports app activation to the SDK's event logger; a failure is logged and ignored so that
	 * resuming continues.
	 */
	@Override
	public void ResumeBegin() {
		if (SDLActivity.mSingleton != null)
		{
			try
			{
				AppEventsLogger.activateApp(SDLActivity.mSingleton);
			}
			catch(Exception e)
			{
				Log.v("SDL", "FacebookManager AppEventsLogger.activateApp - failed");
			}
		}
	}

	@Override
	public void ResumeEnd() {
	}

	@Override
	public void WindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void ResumeAfterNativeThread() {
	}

	@Override
	public boolean IsDone() {
		return false;
	}

	/**
	 * Detaches the tracked callback and clears the reference, so a second Stop removes nothing.
	 */
	@Override
	public void Stop()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			if (mSingleton != null && mCurrentSessionCallback != null)
			{
				session.removeCallback(mCurrentSessionCallback);
				mCurrentSessionCallback = null;
			}
		}
	}
	
	/**
	 * Passes every result to the active session so that a login or permission screen can finish,
	 * and returns false so it never claims the result.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mSingleton != null)
		{
			Session session = Session.getActiveSession();
			if (session != null)
				session.onActivityResult(SDLActivity.mSingleton, requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * Writes the session into the bundle that Create later restores from.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Session session = Session.getActiveSession();
		if (session != null && mSingleton != null)
			Session.saveSession(session, outState);
	}
	
	// Shows the Facebook login form
	public static void onClickLogin()
	{
		if (mSingleton != null)
		{
			Log.v("SDL", "onClickLogin");
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			Session session = Session.getActiveSession();
			// createSession is reached only when no session is active; it then builds one with
			// AppId and makes it active.
			if (session == null)
				session = mSingleton.createSession();
			Session.setActiveSession(session);
			List<String> permissions = new ArrayList<String>();
		    permissions.add("public_profile");
		    permissions.add("user_friends");
			// Each branch records statusCallback as current, so that Stop can remove it later.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
			{
	            session.openForRead(new Session.OpenRequest(SDLActivity.mSingleton).setCallback(mSingleton.statusCallback).setPermissions(permissions));
	            mSingleton.mCurrentSessionCallback = mSingleton.statusCallback;
			}
	        // Otherwise a session that is neither open nor closed is opened for read. An open or
	        // closed one goes through openActiveSession with login UI allowed.
	        else if (!session.isOpened() && !session.isClosed())
	        {
	        	session.openForRead(new Session.OpenRequest(SDLActivity.mSingleton)
	                .setCallback(mSingleton.statusCallback).setPermissions(permissions));
	        	mSingleton.mCurrentSessionCallback = mSingleton.statusCallback;
	        }
	        else
	        {
	    	    Session.openActiveSession(SDLActivity.mSingleton, true, mSingleton.statusCallback);
	    	    mSingleton.mCurrentSessionCallback = mSingleton.statusCallback;
	        }
		}
	}
	
	public static void SetEmptyHandler()
	{
		// Swaps the status callback for one that ignores events, so later state changes stop
		// reaching native code; nothing changes when the session is closed.
		Session session = Session.getActiveSession();
		if (session != null && mSingleton != null && !session.isClosed())
		{
			session.removeCallback(mSingleton.statusCallback);
			session.addCallback(mSingleton.statusEmptyCallback);
			mSingleton.mCurrentSessionCallback = mSingleton.statusEmptyCallback;
		}
	}
	
	public static void Logout()
	{
		// The profile fields, the connected flag and the friends list are reset below even when
		// there is no open session.
		Session session = Session.getActiveSession();
		if (session != null && mSingleton != null && !session.isClosed())
		{
			if (mDoCacheAccessToken)
				session.close();
			else
				session.closeAndClearTokenInformation();

			// Clearing the active session makes the next onClickLogin build a fresh one through
			// createSession.
			Session.setActiveSession(null);
			mSingleton.mCurrentSessionCallback = null;
		}
		mIsConnected = false;
		mId = mName = mPictureUrl = mFirstName = "";
		mFriends = null;
	}
	
	private class SessionStatusCallback implements Session.StatusCallback
	{
		/**
		 * The first chain only logs the state. The second sends its code to native code; for
		 * example, OPENED sends 3 and then starts the profile request.
		 */
		@Override
		public void call(final Session session, final SessionState state, final Exception exception)
		{
			Log.v("SDL", "Facebook StatusCallback");
		    if (SessionState.CREATED == state)
		    	Log.v("SDL", "Facebook StatusCallback CREATED");
		    else if (SessionState.CREATED_TOKEN_LOADED == state)
		    	Log.v("SDL", "Facebook StatusCallback CREATED_TOKEN_LOADED");
		    else if (SessionState.OPENING == state)
		    	Log.v("SDL", "Facebook StatusCallback OPENING");
		    else if (SessionState.OPENED == state)
		    	Log.v("SDL", "Facebook StatusCallback OPENED");
		    else if (SessionState.OPENED_TOKEN_UPDATED == state)
		    	Log.v("SDL", "Facebook StatusCallback OPENED_TOKEN_UPDATED");
		    else if (SessionState.CLOSED_LOGIN_FAILED == state)
		    	Log.v("SDL", "Facebook StatusCallback CLOSED_LOGIN_FAILED");
		    
		    if (SessionState.CREATED == state)
				SDLActivity.onNativeFacebookChanged(FBZS_CREATED);
		    else if (SessionState.CREATED_TOKEN_LOADED == state)
				SDLActivity.onNativeFacebookChanged(FBZS_CREATED_TOKEN_LOADED);
		    else if (SessionState.OPENING == state)
				SDLActivity.onNativeFacebookChanged(FBZS_OPENING);
		    else if (SessionState.OPENED == state)
			{
				SDLActivity.onNativeFacebookChanged(FBZS_OPENED);
				SendRequests();
			}
			else if (SessionState.OPENED_TOKEN_UPDATED == state)
				SDLActivity.onNativeFacebookChanged(FBZS_OPENED_TOKEN_UPDATED);
		    else if (SessionState.CLOSED_LOGIN_FAILED == state)
				SDLActivity.onNativeFacebookChanged(FBZS_CLOSED_LOGIN_FAILED);
		    else if (SessionState.CLOSED == state)
				SDLActivity.onNativeFacebookChanged(FBZS_CLOSED);
			
			// Checks the open or closed category of the state, which covers more than the single
			// values matched above.
			if (state.isOpened())
			{
				Log.i("SDL", "Facebook Logged in...");
			}
			else if (state.isClosed())
			{
				Log.i("SDL", "Facebook Logged out...");
			}
		}
	}
	
	private class SessionStatusEmptyCallback implements Session.StatusCallback
	{
		/**
		 * Ignores every event; SetEmptyHandler installs it in place of statusCallback.
		 */
		@Override
		public void call(final Session session, final SessionState state, final Exception exception)
		{
		}
	}
	
	private Session createSession()
	{
	    // Returns the active session unless it is missing or closed, in which case a new one is
	    // built with AppId and made active.
	    Session session = Session.getActiveSession();
	    if (session == null || session.getState().isClosed())
		{
			session = new Session.Builder(SDLActivity.mSingleton).setApplicationId(AppId).build();
			Session.setActiveSession(session);
	    }
	    return session;
	}
	
	public void SendRequests()
	{
		// Asks /me for the name, the first name, a 64 by 64 square picture and the installed flag.
		sendRequests("/me", "name,first_name,picture.type(square).width(64).height(64),installed");
	}
	
	private void sendRequests(final String requestIdsText, final String Params)
	{
		// requestIdsText is split on commas, so several graph paths can go in one batch, each with
		// the same fields and callback. With no active session, nothing is sent.
		final Session session = Session.getActiveSession();
		if (session != null)
		{
			final String[] requestIds = requestIdsText.split(",");
			List<Request> requests = new ArrayList<Request>();
			for (final String requestId : requestIds)
			{
				Bundle params = new Bundle();
				params.putString("fields", Params);
			    
				requests.add(new Request(session, requestId, params, HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response)
					{
						Log.i("SDL Facebook graph object", requestId);
						GraphObject graphObject = response.getGraphObject();
						FacebookRequestError error = response.getError();
						// Any reply with a graph object marks the user connected and sends code 7,
						// even when it lacks a name; in that case the profile fields keep their
						// previous values.
						if (graphObject != null)
						{
							String Name = "";
							String Id = "";
							if (graphObject.getProperty("name") == null)
								Log.i("SDL", "Facebook graph object id not found...");
							else
							{
								Log.i("SDL", "Facebook graph object OK...");
								Id = graphObject.getProperty("id").toString();
								mId = Id;
								Log.i("SDL Facebook ID ", Id);
								Name = graphObject.getProperty("name").toString();
								Log.i("SDL Facebook Name ", Name);
								mName = Name;
								String FirstName = graphObject.getProperty("first_name").toString();
								Log.i("SDL Facebook FirstName ", FirstName);
								mFirstName = FirstName;
								// The picture URL is built from the id rather than read from the
								// picture field of the reply.
								mPictureUrl = "http://graph.facebook.com/" + mId + "/picture?type=large&width=64&height=64";
							}
							mIsConnected = true;
							SDLActivity.onNativeFacebookChanged(FBZS_OPENED_GRAPH_API_RECEIVED);
						}
						else if (error != null && error.getErrorType() != null)
							Log.i("SDL Facebook graph object error...", error.getErrorType());
					}
				}));
			}
			Request.executeBatchAsync(requests);
		}
	}
	
	/**
	 * Created when the class is initialised, so mGetFriends runs on that thread's looper.
	 */
	final static Handler myHandler = new Handler();
	/**
	 * Holds the return value of the latest scheduled GetFriends run; getFriends resets it to false
	 * before posting.
	 */
	static boolean mSuccessFulFriendsListStart = false;
	final static Runnable mGetFriends = new Runnable() {
		public void run() {
			mSuccessFulFriendsListStart = mSingleton.GetFriends();
		}
	};
	
	/**
	 * Returns true when a friends fetch was scheduled, which happens only for an open session; the
	 * fetch itself runs later on myHandler.
	 */
	public static boolean getFriends()
	{
		mSuccessFulFriendsListStart = false;
		boolean res = false;
		Session session = Session.getActiveSession();
		if (session != null && session.getState().isOpened())
	    {
			myHandler.post(mGetFriends);
			res = true;
	    }
		return res;
	}
	
	public boolean GetFriends()
	{
		// Sends the friends request only on an open session and returns whether it did. The reply
		// stores the list and reports its size to native code, or -125 when the list is null.
		Session session = Session.getActiveSession();
		boolean res = false;
		if (session != null && session.getState().isOpened())
	    {
			List<String> permissions = new ArrayList<String>();
			permissions.add("public_profile");
			permissions.add("user_friends");
	    	Request friendRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback()
			{
				public void onCompleted(List<GraphUser> friends, Response response)
				{
					Log.i("SDL Facebook", response.toString());
					if (friends != null)
					{
						mFriends = new Vector<GraphUser>(friends);
						SDLActivity.NativeFacebookFrindsNumber(mFriends.size());
					}
					else
						SDLActivity.NativeFacebookFrindsNumber(-125);
				}
			});
			Bundle params = new Bundle();
		    params.putString("fields", "id, name, first_name, picture.type(square).width(64).height(64), installed");
		    friendRequest.setParameters(params);
		    friendRequest.executeAsync();
		    res = true;
	    }
		return res;
	}
	
	public static void GetFacebookFriendUserData(int Index)
	{
		// Sends one friend's id, name, first name and picture URL to native code. Nothing is sent
		// when the user is not connected, the list is missing, or Index is at or beyond the list
		// size.
		boolean Res = GetIsConnected();

		if (Res && mFriends != null && mFriends.size() > Index)
		{
			String photoUrl = "http://graph.facebook.com/" + mFriends.get(Index).getId() + "/picture?type=large&width=64&height=64";
			SDLActivity.NativeSetFacebookUserData(mFriends.get(Index).getId(), mFriends.get(Index).getName(), mFriends.get(Index).getFirstName(), photoUrl);
		}
	}

	/**
	 * The post calls below are relayed unchanged to the helper classes.
	 */
	public static void PostScore(String Url, String UserID, int Score)
	{
		FacebookScore.PostScore(Url, UserID, Score);
	}
	
	public static void PostAchievement(final String Url, final String UserID)
	{
		FacebookAchiev.PostAchievement(Url, UserID);
	}
	
	public static void PostAchievement1(final String UserID)
	{
		FacebookAchiev.PostAchievement(UserID, UserID);
	}
	
	public static void PostStory(final String Action, final String ObjectsStr)
	{
		FacebookStory.PostStory(Action, ObjectsStr);
	}
}
