// Stand-in for the Facebook SDK's Response (Facebook's Graph API); see README.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.List;

public class Response
{
	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;
	/**
	 * Friend lists sit in this package-private field, where the SDK's Response offers them through
	 * public getGraphObjectList.
	 */
	final List<GraphUser> mUsers;
	
	Response(GraphObject graphObject, FacebookRequestError error, List<GraphUser> users)
	{
		mGraphObject = graphObject;
		mError = error;
		mUsers = users;
	}
	
	public GraphObject getGraphObject()
	{
		return mGraphObject;
	}
	
	public FacebookRequestError getError()
	{
		return mError;
	}
	
	@Override
	public String toString()
	{
		return "{Response: graphObject: " + mGraphObject + ", users: " + mUsers + ", error: " + mError + "}";
	}
}
