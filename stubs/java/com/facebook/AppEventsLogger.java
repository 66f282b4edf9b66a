// Stand-in for the Facebook SDK's AppEventsLogger: it records each app activation; see README.
package com.facebook;

import android.content.Context;

public class AppEventsLogger
{
	private static int sActivationCount = 0;
	
	public static void activateApp(Context context)
	{
		sActivationCount++;
	}
	
	/** For tests and tries: how many activations were reported. */
	public static int getActivationCount()
	{
		return sActivationCount;
	}
}
