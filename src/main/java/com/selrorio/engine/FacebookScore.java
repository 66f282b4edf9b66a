/*
 * Posts a score to the Graph API scores edge for the active session. PostScore stores the value in
 * a static field and schedules mPoster on the handler made by Create. The runnable reads that
 * field when it runs, asks for publish permission if it is missing, and sends an asynchronous
 * POST. The outcome reaches native code as 1 on success and 0 on error. Without an earlier Create
 * call, PostScore stores the score but posts nothing.
 */
package com.selrorio.engine;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class FacebookScore
{
	public static final String TAG = "SelrorioSDLFacebookScore";
	public static final String PERMISSIONS = "publish_actions";
	/**
	 * The last score passed to PostScore; mPoster reads it when the handler runs it, not when the
	 * post is made.
	 */
	private static int mScore;
	private static Handler mHandler;
	
	public static void Create()
	{
		if(mHandler == null)
			mHandler = new Handler();
	}

	/**
	 * Url and UserID are not used here.
	 */
	static void PostScore(String Url, String UserID, int Score)
	{
		mScore = Score;
		if(mHandler != null)
			mHandler.post(mPoster);
	}
	
	static final Runnable mPoster = new Runnable()
	{
		public void run()
		{
			try
			{
				Session session = Session.getActiveSession();
				// With no active session, nothing is sent and native code gets no completion call.
				if (session != null)
				{
					if (!session.getPermissions().contains(PERMISSIONS))
					{
						Session.NewPermissionsRequest newPermissionsRequest = 
				                new Session.NewPermissionsRequest(SDLActivity.mSingleton, PERMISSIONS);
				            session.requestNewPublishPermissions(newPermissionsRequest);
				    }
		            
			        Bundle params = new Bundle();
			        // Sent as decimal text; for example, 1500 becomes "1500".
			        params.putString("score", Integer.toString(mScore, 10));
	
			        Log.i(TAG, "Start PostScore request");
		        	new Request(session, "/me/scores", params, HttpMethod.POST, new com.facebook.Request.Callback() {
						public void onCompleted(Response response)
					    {
		        			Log.i(TAG, "PostScore response: " + response.toString());
			        		// Any error maps to 0 and a response without an error maps to 1.
			        		if(response == null || response.getError() != null)
			        		{
			        			SDLActivity.NativeFacebookPostScoreRequestComplete(0);
			        		}
			        		else
			        		{
			        			SDLActivity.NativeFacebookPostScoreRequestComplete(1);
			        		}
					    }
				    }).executeAsync();
				}
			}
			catch(Exception e)
			{
				Log.w(TAG, "PostScore exception: " + e.toString());
				e.printStackTrace();
			}
		}
	};
}
