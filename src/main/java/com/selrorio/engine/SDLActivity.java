package com.selrorio.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The engine's activity, base of the game's. It loads the native library, sets up the game's
 * factories, passes each life-cycle event to the LifeCycle's listeners, and holds the entry points
 * between Java and native code.
 */
public class SDLActivity extends Activity
{
	public static SDLActivity mSingleton;
	
	/**
	 * Published by the factories for native code to use.
	 */
	public static ExpansionHandler mExpansionHandler;
	public static IAP mIAP;
	
	/**
	 * Expansion download progress from 0 to 1, for native code to read.
	 */
	public static float mExpansionDownloadProgress = 0;
	
	protected LifeCycle mLifeCycle;
	protected PromoManager mPromoManager;
	DummyEdit mTextEdit;
	
	static
	{
		System.loadLibrary("main");
	}
	
	public static Context getContext()
	{
		return mSingleton;
	}
	
	public static void SetExpansionHandler(ExpansionHandler Handler)
	{
		mExpansionHandler = Handler;
	}
	
	public static void SetIAP(IAP Iap)
	{
		mIAP = Iap;
	}
	
	/**
	 * The game's factories; each one's Setup runs before the Create event, so that the listeners
	 * it adds get that event too.
	 */
	protected BaseFactory[] CreateFactories()
	{
		return new BaseFactory[0];
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSingleton = this;
		
		mLifeCycle = new LifeCycle();
		mPromoManager = new PromoManager();
		mLifeCycle.AddListener(new FacebookManager());
		for (BaseFactory Factory : CreateFactories())
			Factory.Setup(this, mLifeCycle, mPromoManager);
		
		// Keys reach native code through the focused DummyEdit.
		mTextEdit = new DummyEdit(this);
		setContentView(mTextEdit);
		mTextEdit.requestFocus();
		
		mLifeCycle.Create(savedInstanceState);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		mLifeCycle.Start();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mLifeCycle.ResumeBegin();
		mLifeCycle.ResumeEnd();
	}
	
	@Override
	protected void onPause()
	{
		mLifeCycle.PauseBegin();
		mLifeCycle.PauseEnd();
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mLifeCycle.WindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStop()
	{
		mLifeCycle.Stop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		mLifeCycle.Destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mLifeCycle.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!mLifeCycle.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Expansion download events, passed on to native code
	public void NoDownloadRequired()
	{
		nativeNoDownloadRequired();
	}
	
	public void DownloadComplete()
	{
		nativeDownloadComplete();
	}
	
	public void CantDownload()
	{
		nativeCantDownload();
	}
	
	public void SetExpansionDownloadProgress(float Progress)
	{
		mExpansionDownloadProgress = Progress;
	}
	
	public void DownloadProgress(float Progress)
	{
		nativeDownloadProgress(Progress);
	}
	
	// C functions we call
	public static native void onNativeKeyDown(int keycode);
	public static native void onNativeKeyUp(int keycode);
	public static native void nativeBackKey();
	public static native void nativeCommitText(String text, int newCursorPosition);
	public static native void nativeAddJSONCallback(String name, String json);
	public static native void nativeNoDownloadRequired();
	public static native void nativeDownloadComplete();
	public static native void nativeCantDownload();
	public static native void nativeDownloadProgress(float progress);
	public static native void onNativeFacebookChanged(int state);
	public static native void NativeFacebookAchievRequestComplete(int success);
	public static native void NativeFacebookPostScoreRequestComplete(int success);
	public static native void NativeFacebookPostStoryRequestComplete(int success);
	public static native void NativeFacebookFrindsNumber(int count);
	public static native void NativeSetFacebookUserData(String id, String name, String firstName, String pictureUrl);
	public static native void NativePurchaseCallback(int success, String orderId);
}
