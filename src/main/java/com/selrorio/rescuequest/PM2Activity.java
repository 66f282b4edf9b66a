package com.selrorio.rescuequest;

import android.view.MotionEvent;

import com.selrorio.engine.BaseFactory;
import com.selrorio.engine.GoogleFactory;
import com.selrorio.engine.IAPGoogleSelrorio;
import com.selrorio.engine.SDLActivity;
import com.selrorio.engine.SelrorioDistributorFactory;

/**
 * The game's activity and the program's start.
 */
public class PM2Activity extends SDLActivity
{
	/**
	 * The game's base64 Play licence key. The project does not hold it, so every purchase fails its
	 * verification.
	 */
	private static final String BASE64_PUBLIC_KEY = "";
	
	private final TwoFingerScrollGestureDetector mTwoFingerScrollDetector =
			new TwoFingerScrollGestureDetector(new TwoFingerScrollGestureListener());
	
	@Override
	protected BaseFactory[] CreateFactories()
	{
		return new BaseFactory[] {
			new GoogleFactory(PM2DownloaderService.class, BASE64_PUBLIC_KEY),
			new SelrorioDistributorFactory(new IAPGoogleSelrorio(this))
		};
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		mTwoFingerScrollDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	public static native void onTwoFingerScrollGestureBegin();
	public static native void onTwoFingerScrollGestureMove(float VelocityX, float VelocityY);
	public static native void onTwoFingerScrollGestureEnd();
}
