/*
 * Checks the expansion-file handler that PM2Activity's factories install, under Robolectric. It
 * covers whether a main OBB on external storage counts as present, how a download starts
 * PM2DownloaderService, and how service reports and state changes reach native code through
 * ShadowSDLActivity's call log. setUp puts the handler's static settings and the storage state at
 * known values before building the activity, then clears the call log so each test compares only
 * its own calls.
 */
package com.selrorio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.selrorio.rescuequest.PM2Activity;
import com.selrorio.rescuequest.PM2DownloaderService;

import nativeengine.ShadowSDLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest
{
	private SDLActivity mActivity;
	/**
	 * The handler the activity published through SDLActivity.mExpansionHandler, so the tests drive
	 * the same object the activity uses.
	 */
	private GoogleExpansionHandler mHandler;
	
	@Before
	public void setUp()
	{
		// Tests change these statics, so each test must start from the same values.
		GoogleExpansionHandler.mIsExpansionDownloadCompleted = false;
		GoogleExpansionHandler.mCheckLocalObb = true;
		GoogleExpansionHandler.mObbSize = -1;
		// Mounted by default; noObbWithoutMountedStorageOrItsFolder unmounts it to show the OBB is
		// then not found.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mActivity = Robolectric.buildActivity(PM2Activity.class).setup().get();
		mHandler = (GoogleExpansionHandler) SDLActivity.mExpansionHandler;
		// Calls made while the activity started up are dropped here.
		ShadowSDLActivity.calls.clear();
	}
	
	private File obbFolder()
	{
		// The folder under external storage where GetMainObb is expected to find the file, as
		// aPresentObbNeedsNoDownload shows.
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/com.selrorio.rescuequest");
	}
	
	private File writeObb(String name, int length) throws IOException
	{
		File file = new File(obbFolder(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Writes length zero bytes, so the file size is exactly length for the mObbSize check.
			out.write(new byte[length]);
		}
		return file;
	}
	
	private static void idle()
	{
		// Runs tasks queued on the main looper, such as messenger replies and dialogs, before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private static boolean logged(String message)
	{
		// Only an exact message under the "SDL" tag counts.
		return ShadowLog.getLogsForTag("SDL").stream().anyMatch(item -> item.msg.equals(message));
	}
	
	@Test
	public void aPresentObbNeedsNoDownload() throws IOException
	{
		// A 10-byte file with mObbSize left at -1 is enough for the handler to count the download
		// as done and start no service.
		File obb = writeObb("main.1.com.selrorio.rescuequest.obb", 10);
		
		assertFalse(mHandler.NeedDownload());
		assertTrue(mHandler.IsExpansionDownloadCompleted());
		assertEquals(obb, mHandler.GetMainObb());
		mHandler.StartDownload();
		assertNull(shadowOf(mActivity).getNextStartedService());
	}
	
	@Test
	public void aMissingObbIsDownloadedUntilTheLicenceIsRefusedAndTheServiceReportsReachNativeCode()
	{
		// Set to true first, so the unlicensed failure can be seen clearing it.
		GoogleExpansionHandler.mIsExpansionDownloadCompleted = true;
		assertTrue(mHandler.NeedDownload());
		mHandler.StartDownload();
		
		Intent started = shadowOf(mActivity).getNextStartedService();
		// The service class comes from PM2Activity's GoogleFactory.
		assertEquals(PM2DownloaderService.class.getName(), started.getComponent().getClassName());
		assertNotNull(started.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT));
		idle();
		assertTrue(logged("IDownloaderClient.STATE_FAILED_UNLICENSED"));
		assertFalse(mHandler.IsExpansionDownloadCompleted());
		
		// This proxy over the client messenger plays the service's side, sending reports to the
		// handler.
		IDownloaderClient service = DownloaderClientMarshaller.CreateProxy(DownloaderServiceMarshaller.getClientMessenger());
		// 50 of 200 bytes done gives 50 / 200 = 0.25, which the test expects both in
		// mExpansionDownloadProgress and in nativeDownloadProgress.
		service.onDownloadProgress(new DownloadProgressInfo(200, 50, 3000, 1.5f));
		service.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_FETCHING_URL);
		service.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		idle();
		assertEquals(0.25f, SDLActivity.mExpansionDownloadProgress, 0);
		assertTrue(mHandler.IsExpansionDownloadCompleted());
		assertEquals(List.of("nativeDownloadProgress(0.25)", "nativeCantDownload()", "nativeDownloadComplete()"), ShadowSDLActivity.calls);
		
		// once stopped, the handler hears no more
		mHandler.Stop();
		// DOWNLOADING would clear the flag, as the loop in the last test shows, so a flag still
		// true proves the stopped handler heard nothing.
		service.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		idle();
		assertTrue(mHandler.IsExpansionDownloadCompleted());
	}
	
	@Test
	public void aFailedUrlFetchShowsTheDialogWhoseOkFinishesTheActivity()
	{
		mHandler.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_FETCHING_URL);
		// The state has to be set before this check for the dialog to appear.
		mHandler.CheckDownloadIsGoing();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No connection", shadowOf(dialog).getTitle().toString());
		// Pressing OK on the dialog should finish the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(mActivity.isFinishing());
	}
	
	@Test
	public void theObbMustHaveTheExpectedSizeUnlessTheLocalCheckIsOff() throws IOException
	{
		writeObb("main.obb", 10);
		// The 10-byte file is one byte short of the expected 11, so a download is still needed.
		GoogleExpansionHandler.mObbSize = 11;
		assertTrue(mHandler.NeedDownload());
		assertFalse(mHandler.IsExpansionDownloadCompleted());
		
		// With the local check off, the size is no longer compared.
		GoogleExpansionHandler.mCheckLocalObb = false;
		assertFalse(mHandler.NeedDownload());
		assertTrue(mHandler.IsExpansionDownloadCompleted());
		
		GoogleExpansionHandler.mCheckLocalObb = true;
		// Size back on and now equal to the file's 10 bytes, so the file is accepted.
		GoogleExpansionHandler.mObbSize = 10;
		assertFalse(mHandler.NeedDownload());
		assertTrue(mHandler.IsExpansionDownloadCompleted());
	}
	
	@Test
	public void noObbWithoutMountedStorageOrItsFolder() throws IOException
	{
		assertNull(mHandler.GetMainObb());
		writeObb("main.obb", 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(mHandler.GetMainObb());
		
		// With the check off but no OBB visible, a download is still needed.
		GoogleExpansionHandler.mCheckLocalObb = false;
		assertTrue(mHandler.NeedDownload());
	}
	
	@Test
	public void onlyCompletedSetsTheCompletedFlagAndFetchingOrConnectingKeepIt()
	{
		// FETCHING_URL and CONNECTING after COMPLETED leave the flag set.
		mHandler.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		mHandler.onDownloadStateChanged(IDownloaderClient.STATE_FETCHING_URL);
		mHandler.onDownloadStateChanged(IDownloaderClient.STATE_CONNECTING);
		assertTrue(mHandler.IsExpansionDownloadCompleted());
		assertTrue(logged("IDownloaderClient.STATE_CONNECTING"));
		
		int[] clearing = {IDownloaderClient.STATE_IDLE, IDownloaderClient.STATE_DOWNLOADING, IDownloaderClient.STATE_PAUSED_BY_REQUEST,
				IDownloaderClient.STATE_PAUSED_ROAMING, IDownloaderClient.STATE_FAILED, 99};
		for (int state : clearing)
		{
			// The flag is set again before each state, so each state is tested on its own; 99 is a
			// state the handler does not know.
			mHandler.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
			mHandler.onDownloadStateChanged(state);
			assertFalse("state " + state, mHandler.IsExpansionDownloadCompleted());
		}
		// an unknown state counts as a failed download
		assertEquals("nativeCantDownload()", ShadowSDLActivity.calls.get(ShadowSDLActivity.calls.size() - 1));
	}
}
