package com.selrorio.rescuequest;

import android.view.MotionEvent;

/**
 * Follows a scroll made with two fingers: the gesture begins when a second pointer goes down, is
 * reported at each move while both are down, and ends when one of them goes up or the gesture is
 * cancelled.
 */
public class TwoFingerScrollGestureDetector
{
	public interface OnTwoFingerScrollGestureListener
	{
		public boolean onScroll(TwoFingerScrollGestureDetector detector);
		public boolean onScrollBegin(TwoFingerScrollGestureDetector detector);
		public void onScrollEnd(TwoFingerScrollGestureDetector detector);
	}
	
	private final OnTwoFingerScrollGestureListener mListener;
	private boolean mInProgress = false;
	private float mFocusX = 0;
	private float mFocusY = 0;
	private long mPrevEventTime = 0;
	private long mTimeDelta = 0;
	
	public TwoFingerScrollGestureDetector(OnTwoFingerScrollGestureListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * The middle point of the two pointers.
	 */
	public float getFocusX() {return mFocusX;}
	public float getFocusY() {return mFocusY;}
	
	/**
	 * Milliseconds since the gesture's previous event; 0 at its beginning.
	 */
	public long getTimeDelta() {return mTimeDelta;}
	
	/**
	 * Returns true while a gesture is in progress.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				if (!mInProgress && event.getPointerCount() == 2)
				{
					Update(event);
					mTimeDelta = 0;
					mInProgress = mListener.onScrollBegin(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mInProgress)
				{
					Update(event);
					mListener.onScroll(this);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mInProgress)
				{
					mInProgress = false;
					mListener.onScrollEnd(this);
				}
				break;
		}
		return mInProgress;
	}
	
	private void Update(MotionEvent event)
	{
		mFocusX = (event.getX(0) + event.getX(1)) / 2;
		mFocusY = (event.getY(0) + event.getY(1)) / 2;
		mTimeDelta = event.getEventTime() - mPrevEventTime;
		mPrevEventTime = event.getEventTime();
	}
}
