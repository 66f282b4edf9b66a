/*
 * Base implementation whose methods all do nothing, so an AchievementService built with it accepts
 * every call without effect; a subclass can override the calls it supports.
 */
package com.selrorio.engine;

public class AchievementServiceImpl
{
	public class AchievTracker
	{
	}
	
	public void Init(SDLActivity activity)
	{
	}
	
	public void UpdateProgress(String AchievementID, float ProgressPercent, Object UserData)
	{
	}
	
	public void Unlock(String AchievementID)
	{
	}
	
	public void Pause() {}
	public void Resume() {}
	public void SignIn() {}
	public void SignOut() {}
	public void Start() {}
	public void Stop() {}
	public void ShowAchievements() {}
	public void Destroy() {}
	public void ResetAll() {}
}
