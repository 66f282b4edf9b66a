// Stand-in for the Facebook SDK's Settings; see README.
package com.facebook;

public class Settings
{
	/**
	 * The stand-in writes no logs of its own, so there is nothing to widen.
	 */
	public static void addLoggingBehavior(LoggingBehavior behavior)
	{
	}
}
