// Stand-in for the Facebook SDK's Request: runs against the in-memory Graph and calls back on the
// main thread; see README.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}
	
	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}
	
	private final Session mSession;
	private final String mGraphPath;
	private Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;
	
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}
	
	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback)
	{
		return new Request(session, "/me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response)
			{
				callback.onCompleted(response.mUsers, response);
			}
		});
	}
	
	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}
	
	/**
	 * Answers from the in-memory Graph on the main looper and returns nothing, whereas the SDK's
	 * version sends the request over HTTP in a background task and returns that task.
	 */
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				Response response = Graph.answer(mSession, mGraphPath, mParameters, mHttpMethod);
				if (mCallback != null)
					mCallback.onCompleted(response);
			}
		});
	}
	
	public static void executeBatchAsync(List<Request> requests)
	{
		for (Request request : requests)
			request.executeAsync();
	}
}
