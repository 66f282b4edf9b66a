/*
 * Forwards achievement calls and lifecycle pause and resume to an AchievementServiceImpl, so the
 * rest of the app talks to one object whichever implementation was injected. The calls cover
 * progress, unlock, sign-in, start and stop, display and reset. Each forwarding method checks
 * mImpl first, so a service built with null does nothing. onActivityResult reacts only to a
 * successful return from the error-resolution request, and then calls Start.
 */
package com.selrorio.engine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class AchievementService extends LifeCycleListener
{
	/**
	 * Set once by the constructor and may be null, in which case every call here is a no-op.
	 */
	private AchievementServiceImpl mImpl;
    /**
     * Request code for the achievements screen; no method in this class reads it.
     */
    public final static int REQUEST_ACHIEVEMENTS = 9001;
    private static final String TAG = "SDL AchievementService";
    public final static int REQUEST_CODE_RESOLVE_ERR = 9000;
	
	public AchievementService(AchievementServiceImpl Impl)
	{
		mImpl = Impl;
	}
	
	public void Init(SDLActivity activity)
	{
		if(mImpl != null)
			mImpl.Init(activity);
	}
	
	public void UpdateProgress(String AchievementID, float ProgressPercent, Object UserData)
	{
		if(mImpl != null)
			mImpl.UpdateProgress(AchievementID, ProgressPercent, UserData);
	}
	
	public void Unlock(String AchievementID)
	{
		if(mImpl != null)
			mImpl.Unlock(AchievementID);
	}
	
	/**
	 * PauseEnd maps to Pause and ResumeEnd to Resume on the implementation.
	 */
	public void PauseEnd() {
		if(mImpl != null)
			mImpl.Pause();
	}
	public void ResumeEnd() {
		if(mImpl != null)
			mImpl.Resume();
	}
	
	public void SignIn()
	{
		if(mImpl != null)
			mImpl.SignIn();
	}
	
	public void SignOut()
	{
		if(mImpl != null)
			mImpl.SignOut();
	}
	
	public void Start()
	{
		if(mImpl != null)
			mImpl.Start();
	}
	
	public void Stop()
	{
		if(mImpl != null)
			mImpl.Stop();
	}
	
	public void ShowAchievements()
	{
		if(mImpl != null)
			mImpl.ShowAchievements();
	}
	
	public void Destroy()
	{
		if(mImpl != null)
			mImpl.Destroy();
	}
	
	public void ResetAll()
	{
		if(mImpl != null)
			mImpl.ResetAll();
	}
	
	/**
	 * Returns true only when it consumed the result. For example, requestCode 9000 with RESULT_OK
	 * restarts the service through Start; any other pair returns false and is left unhandled here.
	 */
	public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
	{
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == Activity.RESULT_OK)
        {
        	Log.v("SDL", "AchievementService onActivityResult");
        	Start();
            return true;
        }
        return false;
	}
}
