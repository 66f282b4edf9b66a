// Stand-in for the Facebook SDK's Session (Facebook's sign-in service): signs the Graph's signing
// user in through a sign-in screen started for a result, keeps the token in the app's
// SharedPreferences, and calls every callback at each state change; see README.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}
	
	/** The sign-in screen: its action, the asked permissions and its request code. */
	public static final String ACTION_SIGN_IN = "com.facebook.SIGN_IN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final int SIGN_IN_REQUEST_CODE = 0xFB;
	
	private static final String TOKEN_CACHE = "com.facebook.Session.token";
	private static final String KEY_STATE = "com.facebook.Session.state";
	private static final String KEY_USER = "user";
	private static final String KEY_PERMISSIONS = "permissions";
	
	private static Session sActiveSession;
	
	private final Context mContext;
	private SessionState mState;
	private String mUserId;
	private List<String> mPermissions;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	/** The permissions asked on the screen now showing, null when none shows. */
	private List<String> mAskedPermissions;
	
	private Session(Context context, SessionState state, String userId, List<String> permissions)
	{
		mContext = context;
		mState = state;
		mUserId = userId;
		mPermissions = permissions;
	}
	
	public static class Builder
	{
		private final Context mContext;
		
		public Builder(Context context)
		{
			mContext = context;
		}
		
		/** The in-memory Graph serves a single app, so the id changes nothing. */
		public Builder setApplicationId(String applicationId)
		{
			return this;
		}
		
		public Session build()
		{
			SharedPreferences cache = tokenCache(mContext);
			String userId = cache.getString(KEY_USER, null);
			List<String> permissions = new ArrayList<String>(cache.getStringSet(KEY_PERMISSIONS, new HashSet<String>()));
			return new Session(mContext, userId == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED, userId, permissions);
		}
	}
	
	public static class OpenRequest
	{
		private final Activity mActivity;
		private StatusCallback mCallback;
		private List<String> mPermissions = new ArrayList<String>();
		
		public OpenRequest(Activity activity)
		{
			mActivity = activity;
		}
		
		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}
		
		public OpenRequest setPermissions(List<String> permissions)
		{
			mPermissions = permissions;
			return this;
		}
	}
	
	public static class NewPermissionsRequest
	{
		private final Activity mActivity;
		private final List<String> mPermissions;
		
		public NewPermissionsRequest(Activity activity, String... permissions)
		{
			mActivity = activity;
			mPermissions = Arrays.asList(permissions);
		}
	}
	
	public static Session getActiveSession()
	{
		return sActiveSession;
	}
	
	public static void setActiveSession(Session session)
	{
		sActiveSession = session;
	}
	
	/**
	 * Builds a new active session and opens it when a token is cached or the sign-in screen may be
	 * shown.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Builder(activity).build();
		setActiveSession(session);
		if (allowLoginUI || session.mState == SessionState.CREATED_TOKEN_LOADED)
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}
	
	public static void saveSession(Session session, Bundle bundle)
	{
		bundle.putString(KEY_STATE, session.mState.name());
		bundle.putString(KEY_USER, session.mUserId);
		bundle.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.mPermissions));
	}
	
	/**
	 * Returns null when the bundle holds no saved session. The token cache is always the app's
	 * SharedPreferences, so cachingStrategy is not read.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle)
	{
		String state = bundle.getString(KEY_STATE);
		if (state == null)
			return null;
		Session session = new Session(context, SessionState.valueOf(state), bundle.getString(KEY_USER), bundle.getStringArrayList(KEY_PERMISSIONS));
		session.addCallback(callback);
		return session;
	}
	
	public SessionState getState()
	{
		return mState;
	}
	
	public boolean isOpened()
	{
		return mState.isOpened();
	}
	
	public boolean isClosed()
	{
		return mState.isClosed();
	}
	
	public List<String> getPermissions()
	{
		return mPermissions;
	}
	
	String getUserId()
	{
		return mUserId;
	}
	
	public void addCallback(StatusCallback callback)
	{
		if (callback != null && !mCallbacks.contains(callback))
			mCallbacks.add(callback);
	}
	
	public void removeCallback(StatusCallback callback)
	{
		mCallbacks.remove(callback);
	}
	
	/**
	 * A cached token opens the session at once; otherwise it is OPENING until the sign-in screen
	 * answers.
	 */
	public void openForRead(OpenRequest request)
	{
		addCallback(request.mCallback);
		if (mState == SessionState.CREATED_TOKEN_LOADED)
		{
			setState(SessionState.OPENED);
			return;
		}
		setState(SessionState.OPENING);
		showScreen(request.mActivity, request.mPermissions);
	}
	
	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		showScreen(request.mActivity, request.mPermissions);
	}
	
	private void showScreen(Activity activity, List<String> permissions)
	{
		mAskedPermissions = new ArrayList<String>(permissions);
		Intent screen = new Intent(ACTION_SIGN_IN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(screen, SIGN_IN_REQUEST_CODE);
	}
	
	/**
	 * The sign-in screen's answer: RESULT_OK signs the Graph's signing user in, or grants the
	 * permissions asked for an open session; any other answer to a sign-in fails it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != SIGN_IN_REQUEST_CODE || mAskedPermissions == null)
			return false;
		List<String> asked = mAskedPermissions;
		mAskedPermissions = null;
		boolean granted = resultCode == Activity.RESULT_OK;
		if (mState == SessionState.OPENING)
		{
			if (granted && Graph.getSigningUser() != null)
			{
				mUserId = Graph.getSigningUser();
				mPermissions = asked;
				cacheToken();
				setState(SessionState.OPENED);
			}
			else
				setState(SessionState.CLOSED_LOGIN_FAILED);
		}
		else if (granted && isOpened())
		{
			for (String permission : asked)
				if (!mPermissions.contains(permission))
					mPermissions.add(permission);
			cacheToken();
			setState(SessionState.OPENED_TOKEN_UPDATED);
		}
		return true;
	}
	
	/** Closes the session and keeps the cached token. */
	public void close()
	{
		setState(SessionState.CLOSED);
	}
	
	public void closeAndClearTokenInformation()
	{
		tokenCache(mContext).edit().clear().commit();
		setState(SessionState.CLOSED);
	}
	
	private void cacheToken()
	{
		tokenCache(mContext).edit().putString(KEY_USER, mUserId).putStringSet(KEY_PERMISSIONS, new HashSet<String>(mPermissions)).commit();
	}
	
	private static SharedPreferences tokenCache(Context context)
	{
		return context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
	}
	
	private void setState(SessionState state)
	{
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			callback.call(this, state, null);
	}
}
