// Stand-in for the APK expansion downloader's client side: starts the game's downloader service,
// and carries the service's state and progress messages to the client through its stub; see README.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;
	
	public static final String EXTRA_PENDING_INTENT = "EPI";
	
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;
	
	/**
	 * Starts the given service with the pending intent. No download is ever recorded as done here,
	 * so the licence check is always required.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return LVL_CHECK_REQUIRED;
	}
	
	/**
	 * The service's side of a client: each call becomes a message to the client's Messenger.
	 */
	public static IDownloaderClient CreateProxy(final Messenger clientMessenger)
	{
		return new IDownloaderClient() {
			public void onServiceConnected(Messenger m)
			{
			}
			
			public void onDownloadStateChanged(int newState)
			{
				send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
			}
			
			public void onDownloadProgress(DownloadProgressInfo progress)
			{
				send(Message.obtain(null, MSG_ONDOWNLOADPROGRESS, progress));
			}
			
			private void send(Message message)
			{
				try
				{
					clientMessenger.send(message);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * The client's stub: connect hands the client the service's Messenger, and while connected the
	 * messages that reach getMessenger() become the client's callbacks.
	 */
	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass)
	{
		return new IStub() {
			private boolean mConnected = false;
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg)
				{
					if (!mConnected)
						return;
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
					else if (msg.what == MSG_ONDOWNLOADPROGRESS)
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
				}
			});
			
			public Messenger getMessenger()
			{
				return mMessenger;
			}
			
			public void connect(Context c)
			{
				mConnected = true;
				client.onServiceConnected(DownloaderServiceMarshaller.getServiceMessenger());
			}
			
			public void disconnect(Context c)
			{
				mConnected = false;
			}
		};
	}
}
