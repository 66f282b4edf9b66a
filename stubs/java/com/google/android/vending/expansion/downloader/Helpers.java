// Stand-in for the APK expansion downloader's text helpers; see README.
package com.google.android.vending.expansion.downloader;

import java.util.Locale;

public class Helpers
{
	/** Kilobytes per second, from bytes per millisecond. */
	public static String getSpeedString(float bytesPerMillisecond)
	{
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}
	
	/** "h:mm" from an hour on, "m:ss" below. */
	public static String getTimeRemaining(long durationInMilliseconds)
	{
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600)
			return String.format(Locale.US, "%d:%02d", seconds / 3600, seconds / 60 % 60);
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
	
	/** Megabytes done of the total, e.g. "1.50MB / 3.00MB". */
	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}
}
