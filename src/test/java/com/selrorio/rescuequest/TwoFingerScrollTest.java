/*
 * Feeds hand-built MotionEvents to PM2Activity and straight to TwoFingerScrollGestureDetector,
 * then checks the Begin, Move and End calls recorded for native code. The expected move values fit
 * the change of the two fingers' midpoint divided by the milliseconds since the previous event.
 */
package com.selrorio.rescuequest;

import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.MotionEvent;

import nativeengine.ShadowSDLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoFingerScrollTest
{
	/**
	 * ACTION_POINTER_DOWN (5) with pointer index 1 shifted into the index bits: 5 | 1 << 8 = 261.
	 * In the same way SECOND_UP is 6 | 256 = 262.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	
	/** A touch event at the given time, with one pointer for each x, y pair. */
	static MotionEvent touch(long time, int action, float... xy)
	{
		// An odd trailing value is dropped by the integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Uses down time 0, no meta or button state, precision 1 and device 0, with the
		// touchscreen as the source.
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
	
	@Before
	public void setUp()
	{
		ShadowSDLActivity.calls.clear();
	}
	
	@Test
	public void aTwoFingerDragOnTheActivityReachesNativeCode()
	{
		PM2Activity activity = Robolectric.buildActivity(PM2Activity.class).setup().get();
		ShadowSDLActivity.calls.clear();
		
		activity.dispatchTouchEvent(touch(100, MotionEvent.ACTION_DOWN, 0, 0));
		activity.dispatchTouchEvent(touch(100, SECOND_DOWN, 0, 0, 20, 10));
		// The midpoint moves from (10, 5) to (22, 13), so (12, 8) over 4 ms gives the expected
		// (3.0, 2.0).
		activity.dispatchTouchEvent(touch(104, MotionEvent.ACTION_MOVE, 12, 8, 32, 18));
		activity.dispatchTouchEvent(touch(106, SECOND_UP, 12, 8, 32, 18));
		activity.dispatchTouchEvent(touch(106, MotionEvent.ACTION_UP, 12, 8));
		
		assertEquals(List.of("onTwoFingerScrollGestureBegin()", "onTwoFingerScrollGestureMove(3.0, 2.0)",
				"onTwoFingerScrollGestureEnd()"), ShadowSDLActivity.calls);
	}
	
	@Test
	public void detectorFollowsOnlyTwoFingersAndMeasuresFromEachGesturesOwnStart()
	{
		final List<String> events = new ArrayList<String>();
		TwoFingerScrollGestureDetector detector = new TwoFingerScrollGestureDetector(new TwoFingerScrollGestureListener() {
			public boolean onScroll(TwoFingerScrollGestureDetector d)
			{
				// Calling super keeps the base listener's native calls, which the second assertion
				// checks.
				events.add("move " + d.getFocusX() + " " + d.getFocusY() + " after " + d.getTimeDelta());
				return super.onScroll(d);
			}
		});
		
		// one finger alone is no gesture
		detector.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 0, 0));
		detector.onTouchEvent(touch(5, MotionEvent.ACTION_MOVE, 50, 50));
		// a gesture that is cancelled
		detector.onTouchEvent(touch(10, SECOND_DOWN, 50, 50, 70, 50));
		detector.onTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 60, 50, 80, 50));
		// This event has the same time as the previous move, so the time delta is 0 and the
		// expected native move is (0.0, 0.0).
		detector.onTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 64, 50, 84, 50));
		detector.onTouchEvent(touch(25, MotionEvent.ACTION_CANCEL, 64, 50, 84, 50));
		// a new gesture far away: its first move is measured from its own start
		detector.onTouchEvent(touch(30, SECOND_DOWN, 500, 0, 500, 40));
		// The midpoint goes from (500, 20) to (504, 20) in 2 ms, which gives (2.0, 0.0) rather
		// than a jump from the cancelled gesture's last midpoint.
		detector.onTouchEvent(touch(32, MotionEvent.ACTION_MOVE, 504, 0, 504, 40));
		
		assertEquals(List.of("move 70.0 50.0 after 10", "move 74.0 50.0 after 0", "move 504.0 20.0 after 2"), events);
		assertEquals(List.of("onTwoFingerScrollGestureBegin()", "onTwoFingerScrollGestureMove(1.0, 0.0)",
				"onTwoFingerScrollGestureMove(0.0, 0.0)", "onTwoFingerScrollGestureEnd()",
				"onTwoFingerScrollGestureBegin()", "onTwoFingerScrollGestureMove(2.0, 0.0)"), ShadowSDLActivity.calls);
	}
}
