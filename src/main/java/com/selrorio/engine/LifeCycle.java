/*
 * Fans each activity event out to a list of listeners: SDLActivity calls one method here per
 * callback, and each method walks the listeners in the order AddListener stored them. Every method
 * but onActivityResult delivers its event to all listeners and returns nothing. onActivityResult
 * instead stops at the first listener that takes the result and tells the activity whether one
 * did.
 */
package com.selrorio.engine;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Passes each life-cycle event of SDLActivity to every listener, in the order they were added.
 */
public class LifeCycle
{
	/**
	 * Package-private so tests in this package can inspect it; its order is the delivery order for
	 * every event.
	 */
	final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();
	
	public void AddListener(LifeCycleListener Listener)
	{
		// Duplicates are kept, so a listener added twice gets each event twice.
		mListeners.add(Listener);
	}
	
	public void Create(Bundle savedInstanceState)
	{
		// Listeners must not be added while an event is being delivered, since the for-each over
		// the ArrayList would then throw ConcurrentModificationException.
		for (LifeCycleListener Listener : mListeners)
			Listener.Create(savedInstanceState);
	}
	
	public void Destroy()
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.Destroy();
	}
	
	public void Start()
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.Start();
	}
	
	public void Stop()
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.Stop();
	}
	
	public void PauseBegin()
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.PauseBegin();
	}
	
	public void PauseEnd()
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.PauseEnd();
	}
	
	public void ResumeBegin()
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.ResumeBegin();
	}
	
	public void ResumeEnd()
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.ResumeEnd();
	}
	
	public void WindowFocusChanged(boolean hasFocus)
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.WindowFocusChanged(hasFocus);
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		for (LifeCycleListener Listener : mListeners)
			Listener.onSaveInstanceState(outState);
	}
	
	/**
	 * Offers the result to each listener in turn until one consumes it.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (LifeCycleListener Listener : mListeners)
		{
			// Later listeners never see a result an earlier one took.
			if (Listener.onActivityResult(requestCode, resultCode, data))
				return true;
		}
		// False makes SDLActivity hand the result to Activity's own onActivityResult.
		return false;
	}
}
