package com.selrorio.engine;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of every part that follows the activity's life cycle through LifeCycle. Each event does
 * nothing by default, and onActivityResult leaves the result to the next listener.
 */
public class LifeCycleListener
{
	public void Create(Bundle savedInstanceState) {}
	public void Destroy() {}
	public void Start() {}
	public void Stop() {}
	public void PauseBegin() {}
	public void PauseEnd() {}
	public void ResumeBegin() {}
	public void ResumeEnd() {}
	public void WindowFocusChanged(boolean hasFocus) {}
	public void ResumeAfterNativeThread() {}
	public boolean IsDone() {return false;}
	
	/**
	 * Returns true when this listener has consumed the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {return false;}
	
	protected void onSaveInstanceState(Bundle outState) {}
}
