/*
 * Turns two-finger scroll callbacks into focus-point velocities and passes begin, move and end
 * events to static PM2Activity handlers. Begin seeds the stored focus, so each move measures from
 * the previous point.
 */
package com.selrorio.rescuequest;

public class TwoFingerScrollGestureListener implements TwoFingerScrollGestureDetector.OnTwoFingerScrollGestureListener
{
	private float m_PrevFocusX = 0;
	private float m_PrevFocusY = 0;
	
	@Override
	public boolean onScroll(TwoFingerScrollGestureDetector detector) 
	{
		float t = detector.getTimeDelta();
		float vx = 0;
		float vy = 0;
		
		float CurFocusX = detector.getFocusX();
		float CurFocusY = detector.getFocusY();
		
		// A zero or negative time delta leaves velocity at 0 instead of dividing by it; moving 10
		// px with t = 2 gives vx = 5.
		if( t > 0 )
		{
			vx = (CurFocusX-m_PrevFocusX)/t;
			vy = (CurFocusY-m_PrevFocusY)/t;
		}
		
		m_PrevFocusX = CurFocusX;
		m_PrevFocusY = CurFocusY;
		
		PM2Activity.onTwoFingerScrollGestureMove( vx, vy );
		return true;
	}

	@Override
	public boolean onScrollBegin(TwoFingerScrollGestureDetector detector) 
	{
		m_PrevFocusX = detector.getFocusX();
		m_PrevFocusY = detector.getFocusY();
		
		PM2Activity.onTwoFingerScrollGestureBegin();
		return true;
	}

	@Override
	public void onScrollEnd(TwoFingerScrollGestureDetector detector) 
	{
		PM2Activity.onTwoFingerScrollGestureEnd();
	}

}
