/*
 * Posts achievements to the Graph API from a queue. PostAchievement appends the URL and schedules
 * mPoster on the handler built by Create. Each run takes the oldest URL and asks for publish
 * permission if the active session lacks it. It then posts to the achievements edge asynchronously
 * and reports 1 to native code on success or 0 on error. Create must run first on a thread with a
 * looper; otherwise no handler exists and queued URLs are never posted.
 */
package com.selrorio.engine;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FacebookAchiev
{
	public static final String TAG = "SelrorioSDLFacebookAchiev";
	public static final String PERMISSIONS = "publish_actions";
	
	/**
	 * Holds the URL taken by the latest run; the request parameters are built from it.
	 */
	private static String mAchievURL;
	/**
	 * A concurrent queue, so a post from another thread can add to it while the handler thread
	 * polls.
	 */
	private static final Queue<String> mAchievURLs = new ConcurrentLinkedQueue<String>();
	private static Handler mHandler;
	
	/**
	 * A second call keeps the first handler.
	 */
	public static void Create()
	{
		if(mHandler == null)
			mHandler = new Handler();
	}

	/**
	 * UserID is not used; only the URL is queued.
	 */
	static void PostAchievement(final String Url, final String UserID)
	{
		try
		{
			// Each post queues its URL; each run of mPoster takes the oldest.
			mAchievURLs.add(Url);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Exception caught on copy of params");
			e.printStackTrace();
		}

		if(mHandler != null)
			mHandler.post(mPoster);
	}
	
	static final Runnable mPoster = new Runnable()
	{
		public void run()
		{
			try
			{
				// Each run polls exactly one URL, so N posts give N runs that consume the URLs in
				// the order they were added.
				mAchievURL = mAchievURLs.poll();
				Session session = Session.getActiveSession();
				if (session != null)
				{
					if (!session.getPermissions().contains(PERMISSIONS))
					{
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(SDLActivity.mSingleton, PERMISSIONS);
				        // The permission request is started, but the post below is issued without
				        // waiting for its outcome.
				        session.requestNewPublishPermissions(newPermissionsRequest);
				    }

			        Bundle params = new Bundle();
			        params.putString("achievement", mAchievURL);

			        Log.i(TAG, "Start PostAchiev request");
		        	new Request(session, "/me/achievements", params, HttpMethod.POST, new com.facebook.Request.Callback() {
						public void onCompleted(Response response)
					    {
			        		Log.i(TAG, "PostAchiev response: " + response.toString());
			        		// Any error maps to 0 and a response without an error maps to 1.
			        		if(response == null || response.getError() != null)
			        		{
			        			SDLActivity.NativeFacebookAchievRequestComplete(0);
			        		}
			        		else
			        		{
			        			SDLActivity.NativeFacebookAchievRequestComplete(1);
			        		}
					    }
				    }).executeAsync();
				}
			}
			catch(Exception e)
			{
				Log.w(TAG, "PostAchiev exception: " + e.toString());
				e.printStackTrace();
			}
		}
	};
}
