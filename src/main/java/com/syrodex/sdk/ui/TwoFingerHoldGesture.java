/*
 * Detects two fingers held for more than five seconds, one near each side edge of the screen, and
 * then triggers the gesture.
 */
package com.syrodex.sdk.ui;

import android.view.MotionEvent;

public class TwoFingerHoldGesture extends TouchGesture
{
	
	private String logTag = "RFMAdForensicsTwoFingerHoldGesture";
	private long pressStartTime = 0;
	private int screenWidth; 
	private int screenHeight;
	@Override
	public boolean handleTouch( MotionEvent event  )
	{
		int action = event.getActionMasked();
		
		switch ( action )
		{
			// The timer starts only when the second finger lands; a third finger resets it.
			case MotionEvent.ACTION_POINTER_DOWN:
				if ( event.getPointerCount() == 2  )
				{
					pressStartTime = event.getEventTime();
				}
				else
				{
					pressStartTime = 0;
				}
				
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if ( event.getPointerCount() == 2 )
				{	
					long pressEndTime = event.getEventTime();
					
					float x0 = event.getX(0);
					float x1 = event.getX(1);
					
					// The edge zones are the outer fifth on each side. With screenWidth 1000, one
					// finger must be below x 200 and the other above x 800, in either order. Until
					// setScreenSize is called, neither zone holds an on-screen touch.
					float xminRange = screenWidth*0.2f;
					float xminRight = screenWidth - xminRange;
				
					boolean isLongPress = false;
					if ( pressEndTime - pressStartTime > 5000 )
					{
						isLongPress = true;
					}
					
					boolean isTwoFingerPress = false;
					if (((x0 < xminRange )&& (x1 > xminRight)) || ((x1 < xminRange) && (x0 > xminRight) ) )
					{
						isTwoFingerPress = true;
					}
					
					if ( isLongPress && isTwoFingerPress )
					{
						triggerGesture();
						pressStartTime = 0;
					}
				}
				else
				{
					pressStartTime = 0;
				}
				break;
			default:
		}
		
		return false;
	}
	
	// Sets the screen size used to find the left and right edge zones
	public void setScreenSize( int width, int height )
	{
		this.screenWidth = width;
		this.screenHeight = height;
	}
}
