/*
 * Default mediator that renders an ad response in a CreativeWebView placed inside the RFMAdView.
 * It relays the creative view's callbacks to the MediatorListener. loadAd creates and loads the
 * creative view, show makes it visible, and cleanUp tears it down and releases. Load and render
 * callbacks are dropped once the mediator is released; the other callbacks rely on release having
 * cleared the listener.
 */
package com.syrodex.sdk.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;

public class RFMApiMediator extends BaseMediator implements CreativeWebView.Listener
{
	private CreativeWebView creativeView;
	
	@Override
	public void attach(BaseMediator.MediatorListener listener, RFMAdView adView)
	{
		super.attach(listener, adView);
	}

	@Override
	public void loadAd(AdResponse response) 
	{
		if(!released)
		{
			try
			{
					// The mediator passes itself as the creative view's listener, so load results
					// come back through onAdLoaded and onLoadError.
					creativeView = new CreativeWebView(getAdView().getContext(), null, this, getAdView().getAdStateRO(), adView.getRFMAdForensicsTouchGesture());
	
					creativeView.loadAdContent(response,adView.getCurrentRequestServerUrl());
					
					// All existing children of the ad view are removed, so the new creative fills
					// it alone, matching the parent in both dimensions and centered.
					adView.removeAllViews();
				
					FrameLayout.LayoutParams creativeViewLayoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					creativeViewLayoutParams.gravity = Gravity.CENTER;
					
					adView.addView(creativeView, creativeViewLayoutParams);
					
			}
			catch (Exception ex) 
			{
				// Any exception while building, loading or adding the creative view becomes a
				// render error with reset set.
				if(RfmLogger.isDebugEnabled())
				{
					RfmLogger.logDebug("RFMApiMediator", "error", "Failed to load Ad, " + ex.toString());
				}
				
				if(listener != null)
				{
					listener.onRenderError("Failed to load html", true);
				}
			}
		}	
	}
	
	@Override
	public void release()
	{
		super.release();
	}

	@Override
	public void cleanUp()
	{
		if(RfmLogger.isVerboseEnabled())
		{
			RfmLogger.logVerbose("RFMApiMediator", "cleanUp", "Reset RFMCreativeView ");
		}
		try 
		{
			if(!released)
			{
				// The creative view is removed from the ad view before destroy, because
				// WebView.destroy expects a view already detached from the view system.
				if(creativeView != null)
				{
					creativeView.cleanUp();
					if (adView != null) 
					{
						adView.removeView(creativeView);
					}
					creativeView.destroy();
					
				}
				// An exception in the steps above skips release and leaves released false.
				release();
			}
		} catch (Exception e) 
		{
			if(RfmLogger.isVerboseEnabled())
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAdLoaded()
	{
		if(!released)
		{
			if(listener != null)
			{
				// An ad that loads while the ad view is not visible is reported through
				// onFinishedLoading instead of onDisplayed.
				if(adView.isAdVisible())
				{
					listener.onDisplayed("rfm");
				}
				else
				{
					// Not visible
					listener.onFinishedLoading("rfm");
				}
			}
		}
	}

	@Override
	public void onLoadError(String error)
	{
		// Any load error is treated as a failed render.
		if(!released)
		{
			if(listener != null)
			{
				listener.onRenderError("Failed to load ad", true);
			}
		}

	}
	
	/**
	 * After release the listener is null and these do nothing.
	 */
	@Override
	public void onFullScreenWillOpen(boolean flag)
	{
		if(listener != null)
		{
			listener.onFullScreenWillOpen(flag);
		}
	}

	@Override
	public void onFullScreenDisplayed(boolean flag)
	{
		if(listener != null)
		{
			listener.onFullScreenDisplayed(flag);
		}
	}

	@Override
	public void onFullScreenWillClose(boolean flag)
	{
		if(listener != null)
		{
			listener.onFullScreenWillClose(flag);
		}
	}

	@Override
	public void onFullScreenDismissed(boolean flag)
	{
		if(listener != null)
		{
			listener.onFullScreenDismissed(flag);
		}
	}

	@Override
	public void onInterstitialWillClose()
	{
		if(listener != null)
		{
			listener.onInterstitialWillClose();
		}
	}

	@Override
	public void onInterstitialClosed()
	{
		// The ad view's children are cleared before the listener is told that the interstitial
		// closed.
		adView.removeAllViews();
		if(listener != null)
		{
			listener.onInterstitialClosed();
		}
	}
	
	@Override
	public void onUserTouch()
	{
		if(listener != null)
		{
			listener.onUserTouch();
		}
	}
	
	@Override
	public void onBrowserOpened()
	{
		// Browser opening is reported as a full-screen display with the browser flag set.
		if(listener != null)
		{
			listener.onFullScreenDisplayed(true);
		}
	}
	
	@Override
	public void onBrowserClosed()
	{
		if(listener != null)
		{
			listener.onBrowserClosed();
		}
	}
	
	@Override
	public boolean show()
	{
		boolean response = true;
		if(creativeView != null)
		{
			creativeView.setVisibility(View.VISIBLE);
			if(listener != null)
			{
				listener.onDisplayed("rfm");
			}
		}
		else 
		{
			// Without a creative view, show returns false and reports a display failure with an
			// empty reason that asks for an alternate ad.
			response = false;
			if(listener != null)
			{
				listener.onDisplayFailed("", true);
			}
		}
		return response;
	}

	@Override
	public void onUserReport() 
	{
		if(listener != null)
		{
			listener.onUserReport();
		}
	}
	
	@Override
	public void onAutoRedirectBlocked(String url) 
	{
		if(listener != null)
		{
			listener.onAutoRedirectBlocked(url);
		}
	}

}
