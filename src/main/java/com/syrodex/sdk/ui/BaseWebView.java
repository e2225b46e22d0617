package com.syrodex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.syrodex.core.RfmLogger;

/**
 * WebView that detects user touches and forwards them to a touch gesture.
 *
 */
public abstract class BaseWebView extends WebView implements GestureListener
{
	protected static String logTag = "BaseWebView";
	protected boolean userTouched;
	// two finger long hold
	private TouchGesture touchGesture;
	private TwoFingerHoldGesture  twoFingerGesture;
	
	/**
	 * With a null gesture the built-in two-finger hold is used, and only then does setScreenSize
	 * reach a gesture.
	 */
	public BaseWebView(Context context, AttributeSet attrs,TouchGesture gesture ) 
	{
		super(context, attrs);
		initTouchListener();
		if ( gesture != null )
		{
			touchGesture = gesture;
		}
		else
		{
			twoFingerGesture = new TwoFingerHoldGesture();
			touchGesture = twoFingerGesture;
		}
		setTouchListener( touchGesture );
	}

	public BaseWebView(Context context) 
	{
		super(context);
		
		userTouched = false;
		
		initTouchListener();
		twoFingerGesture = new TwoFingerHoldGesture();
		touchGesture = twoFingerGesture;
		setTouchListener( touchGesture );
	}
	
	
	protected void initTouchListener()
	{
		try
		{
			this.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent e)
				{
					RfmLogger.logVerbose(logTag, "touchdetected", "onTouch being triggered - " + e.getAction());
					
					// This guard reads userTouched, which only a subclass sets. Until it does,
					// every touch event calls setHasDetectedUserTouch(true).
					if(!userTouched)
					{
						setHasDetectedUserTouch(true);
					}

					switch (e.getAction()) 
					{
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus())
							{
								v.requestFocus();
							}
							break;
					}
					
					if ( touchGesture != null )
					{
						touchGesture.handleTouch( e );
					}
					
					// Returning false leaves the event unconsumed, so the WebView still handles
					// scrolling and taps itself.
					return false;
				}
			});

		} catch(Exception err)
		{
			err.printStackTrace();
		}
	}
	
	/**
	 * Makes this view the gesture's listener, so a detected gesture ends in onGestureTriggered. A
	 * null gesture is ignored.
	 */
	public void setTouchListener( TouchGesture gesture )
	{
		if ( gesture != null )
		{
			gesture.setListener( this );
		}
	}
	
	@Override
	public void onGesture()
	{
		onGestureTriggered();
	}
	
	
	// Passes the screen size to the built-in two finger hold gesture
	protected void setScreenSize( int width, int height )
	{
		if ( twoFingerGesture != null )
		{
			twoFingerGesture.setScreenSize( width , height);
		}
	}
	
	
	/**
	 * This method is triggered when the touch gesture is detected
	 */
	abstract protected void onGestureTriggered();
	
	/**
	 * Return true if the ad is ready
	 */
	abstract protected boolean isReady();
	
	/**
	 * Method set the session status to user touch
	 * @param inUserTouched Boolean value detecting the session contains user touch or not
	 */
	abstract protected void setHasDetectedUserTouch(boolean inUserTouched);
}
