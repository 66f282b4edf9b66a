// Stand-in for the Facebook SDK's FacebookRequestError (Facebook's Graph API); see README.
package com.facebook;

public class FacebookRequestError
{
	private final String mErrorType;
	private final String mErrorMessage;
	
	FacebookRequestError(String errorType, String errorMessage)
	{
		mErrorType = errorType;
		mErrorMessage = errorMessage;
	}
	
	public String getErrorType()
	{
		return mErrorType;
	}
	
	@Override
	public String toString()
	{
		return "{FacebookRequestError: type: " + mErrorType + ", message: " + mErrorMessage + "}";
	}
}
