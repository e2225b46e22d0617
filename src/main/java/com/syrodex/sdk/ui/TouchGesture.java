/*
 * Base for touch gestures: a subclass examines each event in handleTouch and calls triggerGesture
 * on a match. triggerGesture notifies the listener, or logs an error when none is set.
 */
package com.syrodex.sdk.ui;

import android.util.Log;
import android.view.MotionEvent;

public abstract class TouchGesture 
{
	final private String logTag = "RFMAdForensicsTouchGesture";
	private GestureListener gestureListener = null;
	
	final void setListener( GestureListener listener )
	{
		gestureListener = listener;
	}
	
	final public void triggerGesture()
	{
		if ( gestureListener != null )
		{
			gestureListener.onGesture();
		}
		else
		{
			Log.e( logTag , "RFMGestureListener is null!");
		}
	}
	
	public abstract boolean handleTouch( MotionEvent event );
	
}
