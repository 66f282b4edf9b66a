// Stand-in for the APK expansion downloader's service interface; see README.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	/** Registers the client's Messenger; the service then checks the licence and reports its state. */
	void onClientUpdated(Messenger clientMessenger);
}
