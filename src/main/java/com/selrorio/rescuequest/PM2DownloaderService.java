package com.selrorio.rescuequest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The game's expansion-file downloader service, which the downloader starts when the file is
 * missing. It offers no binding of its own.
 */
public class PM2DownloaderService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
