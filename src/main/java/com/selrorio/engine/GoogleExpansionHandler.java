/*
 * Detects whether the main APK expansion (.obb) file is present and, if not, drives the Google
 * Play expansion downloader. The check looks for a file ending in "obb" under external storage at
 * /Android/obb/<package>, optionally comparing its size with mObbSize. When a download is needed,
 * StartApkExpansions starts the downloader service and creates a client stub; Start, Stop and
 * StartDownload connect and disconnect that stub with the activity. The service calls back through
 * onServiceConnected, onDownloadStateChanged and onDownloadProgress, which update the static
 * completion flag and forward events to SDLActivity. Below API 23 Create begins the check itself;
 * from API 23 on the caller has to call StartDownload.
 */
package com.selrorio.engine;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class GoogleExpansionHandler extends ExpansionHandler implements IDownloaderClient {
    
    SDLActivity mActivity;
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;
    
    /**
     * Static and shared by all instances: set true when a matching .obb is found or the service
     * reports STATE_COMPLETED, and cleared by most other download states.
     */
    public static boolean mIsExpansionDownloadCompleted = false;
    /**
     * When false, any .obb found counts as downloaded and neither the null-activity check nor the
     * size check is applied.
     */
    public static boolean mCheckLocalObb = true;
    /**
     * Expected .obb size in bytes; any value of 0 or less turns the size check off, e.g. 1000 with
     * a 999-byte file means not downloaded.
     */
    public static int mObbSize = -1;
    
    public boolean IsExpansionDownloadCompleted(){
        return mIsExpansionDownloadCompleted;
    }
    
    private Class m_DownloaderServiceClass;
    
    public GoogleExpansionHandler(SDLActivity Activity_, Class DownloaderServiceClass){
        mActivity = Activity_;
        m_DownloaderServiceClass = DownloaderServiceClass;
        Log.v("SDL", "create handler with mCheckLocalObb = " + mCheckLocalObb);
    }
    
    /**
     * Only below API 23 is the check started here; from API 23 on nothing happens until
     * StartDownload is called.
     */
    public void Create(Bundle savedInstanceState){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StartApkExpansions();
        }
    }
    
    public void Destroy(){
    };
    
    /**
     * The stub exists only when a download was required, so with no download this does nothing.
     */
    public void Stop(){
        Log.v("SDL", "download Stop");
        if (null != mDownloaderClientStub) {
            Log.v("SDL", "download onStart disconnect");
            mDownloaderClientStub.disconnect(mActivity);
            Log.v("SDL", "download onStart disconnect DONE");
        }
    }
    
    /**
     * Reconnects the stub on resume only below API 23; from API 23 on StartDownload does the
     * connect.
     */
    public void Start(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v("SDL", "download onStart");
            if (null != mDownloaderClientStub) {
                Log.v("SDL", "download onStart connect");
                mDownloaderClientStub.connect(mActivity);
                Log.v("SDL", "download onStart connect DONE");
            }    
        }
    }
    
    /**
     * Connects right after the check because no Start call will connect on API 23 and above; if
     * the file was already present no stub exists and nothing connects.
     */
    public void StartDownload(){
        Log.v("SDL", "StartDownload 23");
        StartApkExpansions();
        if (null != mDownloaderClientStub) {
            Log.v("SDL", "download onStart connect 23");
            mDownloaderClientStub.connect(mActivity);
            Log.v("SDL", "download onStart connect DONE 23");
        }
    }
    
    /**
     * Calling this has the side effect of setting mIsExpansionDownloadCompleted when the file is
     * found.
     */
    public boolean NeedDownload(){
        boolean Res = isMainFileDownloaded();
		if(Res){
			Log.v("SDL", "Downloaded");
		} else {
			Log.v("SDL", "Not Downloaded");
		}
		return !Res;
    }
    
    /**
     * Returns null when external storage is not mounted or the package folder is missing;
     * otherwise the first entry whose name ends in "obb", in listFiles order, which is not sorted.
     */
    public File GetMainObb(){
        Context ctx = mActivity.getApplicationContext();
        
        String packageName = ctx.getPackageName();
        int versionCode = 1;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SDL", "No package manager");
        }
        
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Log.v("SDL", "GetMainObb Environment.MEDIA_MOUNTED");
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);
            
            Log.v("SDL", "GetMainObb expPath: " + expPath);
            Log.v("SDL", "Exists? : " + expPath.exists());
            
            if(expPath.exists()){
                Log.v("SDL", "Enumerating files...");
                File directoryListing[] = expPath.listFiles();
                for (File child : directoryListing) {
                    Log.v("SDL", "File " + child.getName() + " with ext " + child.getName().substring(child.getName().length() - 3));
                    // The test is case-sensitive and needs no dot, so "main.obb" matches but
                    // "MAIN.OBB" does not.
                    if(child.getName().substring(child.getName().length() - 3).equals("obb")){
                        return child;
                    }
                }
            }
        }
        Log.v("SDL", "GetMainObb no main");
        return null;
    }
    
    /**
     * Besides answering, this sets mIsExpansionDownloadCompleted to true on every path that
     * returns true; it never sets it to false.
     */
    private boolean isMainFileDownloaded() {
        if(!mCheckLocalObb){
            Log.v("SDL", "isMainFileDownloaded !mCheckLocalObb");
            if (GetMainObb() != null) {
                mIsExpansionDownloadCompleted = true;
                return true;
            }
            return false;
        }
        
        if (mActivity == null) {
            Log.v("SDL", "isMainFileDownloaded mActivity == null");
            return false;
        }
        
        File expansionFile = GetMainObb();
        
        if (expansionFile != null) {
            // A size mismatch falls through to return false, so a partly written file is reported
            // as not downloaded.
            if(mObbSize > 0){
                long size = expansionFile.length();
                Log.v("SDL", "isMainFileDownloaded obb size: " + size);
                if (size == mObbSize) {
                    mIsExpansionDownloadCompleted = true;
                    return true;
                }
            } else {
                mIsExpansionDownloadCompleted = true;
                return true;
            }
        } else {
            Log.v("SDL", "isMainFileDownloaded false");
        }
        return false;
    }
    
    /**
     * The leading slash is needed because it is appended to the storage root's string, which has
     * no trailing separator.
     */
    private static final String EXP_PATH = "/Android/obb/";
    // If the expansion file isn't present, start the download service and
    // create the client stub for it.
    private void StartApkExpansions() {
        // The downloader is only involved when the local check fails, so an existing file skips
        // both the service and the stub.
        if (!isMainFileDownloaded()) {
            try {
                Intent launchIntent = SDLActivity.mSingleton.getIntent();
                // The notification intent reopens this activity's class, copying the launch
                // intent's action and categories so it resumes as the launcher would start it.
                Intent intentToLaunchThisActivityFromNotification = new Intent(SDLActivity.mSingleton, SDLActivity.mSingleton.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
                
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }
                
                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent = PendingIntent.getActivity(SDLActivity.mSingleton, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent, m_DownloaderServiceClass);
                Log.v("SDL", "check download required");
                
                // The stub is created only when the service reports work to do; otherwise
                // SDLActivity is told no download is needed and the stub stays null.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, m_DownloaderServiceClass);
                    Log.v("SDL", "download required");
                } else {
                    SDLActivity.mSingleton.NoDownloadRequired();
                    Log.v("SDL", "check download NOT required, startResult = " + startResult);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("SDL", "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
    }
    /**
     * Passes the stub's messenger to the service so that state and progress updates reach this
     * client.
     */
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        Log.v("SDL","download onServiceConnected");
    }
    
    /**
     * Created when the class is initialized, so it is bound to the looper of whichever thread
     * first loads this class.
     */
    final static Handler myHandler = new Handler(); 
    /**
     * Shows a blocking alert whose OK button finishes the activity; it runs on myHandler's thread,
     * which the dialog needs.
     */
    final static Runnable mAlertApkFailed = new Runnable() { 
        public void run() { 
            Context context = SDLActivity.getContext();
        
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            
            builder.setTitle("No connection")
                   .setMessage("APK expansion is not installed by Google play and it cannot be downloaded. Please check your connection and launch the game again!")
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // User clicked OK button
                           SDLActivity.mSingleton.finish();
                       }
            });
            
            // show() creates, and shows() the AlertDialog.
            builder.show();
        } 
    }; 
    
    /**
     * Static and only ever cleared, by STATE_FAILED_FETCHING_URL, so once set false every later
     * CheckDownloadIsGoing shows the alert.
     */
    private static boolean mFetchingURLSucceeded = true;
    public void CheckDownloadIsGoing(){
        Log.v("SDL", "download CheckDownloadIsGoing");
        if(mFetchingURLSucceeded == false){
            myHandler.post(mAlertApkFailed);
        }
    }
    
    /**
     * STATE_COMPLETED sets the flag and calls DownloadComplete; STATE_FAILED_FETCHING_URL and
     * unknown states call CantDownload; FETCHING_URL and CONNECTING leave the flag untouched, and
     * every other listed state clears it.
     */
    public void onDownloadStateChanged(int newState) {
        String newStateString;
        Log.v("SDL", "onDownloadStateChanged");
        switch(newState){
            case IDownloaderClient.STATE_IDLE        : newStateString = "IDownloaderClient.STATE_IDLE"; 
                mIsExpansionDownloadCompleted = false; break ;
            case IDownloaderClient.STATE_FETCHING_URL: newStateString = "IDownloaderClient.STATE_FETCHING_URL";
                break ;
            case IDownloaderClient.STATE_CONNECTING  : newStateString = "IDownloaderClient.STATE_CONNECTING";
                break ;
            case IDownloaderClient.STATE_DOWNLOADING : newStateString = "IDownloaderClient.STATE_DOWNLOADING"; 
                mIsExpansionDownloadCompleted = false; break ;
            case IDownloaderClient.STATE_COMPLETED: newStateString = "IDownloaderClient.STATE_COMPLETED"; 
                mIsExpansionDownloadCompleted = true;
                SDLActivity.mSingleton.DownloadComplete();
                break ;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: newStateString = "IDownloaderClient.STATE_PAUSED_BY_REQUEST"; 
                mIsExpansionDownloadCompleted = false; break ;
            // Both cellular-permission pauses share one log string, so the log does not tell them
            // apart.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION: case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION: newStateString = "IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION"; 
                mIsExpansionDownloadCompleted = false; break ;
            // Roaming is logged under the SD-card-unavailable name, since both cases share this
            // branch.
            case IDownloaderClient.STATE_PAUSED_ROAMING: case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: newStateString = "IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE"; 
                mIsExpansionDownloadCompleted = false; break ;
            case IDownloaderClient.STATE_FAILED_UNLICENSED: newStateString = "IDownloaderClient.STATE_FAILED_UNLICENSED"; 
                mIsExpansionDownloadCompleted = false; break ;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL: newStateString = "IDownloaderClient.STATE_FAILED_FETCHING_URL";
                mIsExpansionDownloadCompleted = false;
                mFetchingURLSucceeded = false;
                SDLActivity.mSingleton.CantDownload();
                break ;
            // Failed and cancelled downloads only clear the flag; unlike a URL fetch failure they
            // do not call CantDownload.
            case IDownloaderClient.STATE_FAILED: case IDownloaderClient.STATE_FAILED_CANCELED: newStateString = "IDownloaderClient.STATE_FAILED"; 
                mIsExpansionDownloadCompleted = false; break ;
            default:
                newStateString = "onDownloadStateChanged default";
                mIsExpansionDownloadCompleted = false; 
                SDLActivity.mSingleton.CantDownload();
                break;
        }
        Log.v("SDL", newStateString);
    }
    
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Log.v("SDL onDownloadProgress", "start");
        String label = Helpers.getSpeedString(progress.mCurrentSpeed);
        String timeRemaining = Helpers.getTimeRemaining(progress.mTimeRemaining);

        // Float division gives the fraction done, e.g. 50 of 200 bytes is 0.25, which is sent to
        // SDLActivity and logged as "25%"; a total of 0 yields NaN or Infinity instead of
        // throwing.
        float overallPercent = (float)progress.mOverallProgress / progress.mOverallTotal;
        SDLActivity.mSingleton.SetExpansionDownloadProgress(overallPercent);
        SDLActivity.mSingleton.DownloadProgress(overallPercent);
        
        
        int percents = (int)(overallPercent*100);
        String ProgressPercent = Integer.toString(percents) + "%";
        Log.v("SDL onDownloadProgress", ProgressPercent);
        
        String overallProgress = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);
    }
}
