// Stand-in for the APK expansion downloader's service side and Play's licence server, which always
// refuses: a client that registers gets STATE_FAILED_UNLICENSED; see README.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	static final int MSG_REQUEST_CLIENT_UPDATE = 20;
	
	private static Messenger sClientMessenger;
	private static Messenger sServiceMessenger;
	
	static Messenger getServiceMessenger()
	{
		if (sServiceMessenger == null)
		{
			sServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what != MSG_REQUEST_CLIENT_UPDATE)
						return;
					sClientMessenger = (Messenger) msg.obj;
					// Play's licence server refuses every check.
					DownloaderClientMarshaller.CreateProxy(sClientMessenger).onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
				}
			});
		}
		return sServiceMessenger;
	}
	
	/** For tests and tries: the client that last registered with the service, to send it states. */
	public static Messenger getClientMessenger()
	{
		return sClientMessenger;
	}
	
	public static IDownloaderService CreateProxy(final Messenger serviceMessenger)
	{
		return new IDownloaderService() {
			public void onClientUpdated(Messenger clientMessenger)
			{
				try
				{
					serviceMessenger.send(Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE, clientMessenger));
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		};
	}
}
