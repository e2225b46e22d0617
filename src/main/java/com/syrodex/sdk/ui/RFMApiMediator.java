package com.syrodex.sdk.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;

/**
 * Renders the ad in a CreativeWebView that fills the ad view, and passes its callbacks on to the
 * MediatorListener.
 */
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
					// The new view is built and loaded before the old children are removed. A
					// failure here leaves the current content in place and reports a render error
					// with reset true.
					creativeView = new CreativeWebView(getAdView().getContext(), null, this, getAdView().getAdStateRO(), adView.getRFMAdForensicsTouchGesture());
	
					creativeView.loadAdContent(response,adView.getCurrentRequestServerUrl());
					
					adView.removeAllViews();
				
					FrameLayout.LayoutParams creativeViewLayoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					creativeViewLayoutParams.gravity = Gravity.CENTER;
					
					adView.addView(creativeView, creativeViewLayoutParams);
					
			}
			catch (Exception ex) 
			{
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
			// This runs only once, because release() sets released. The creative is removed from
			// the ad view before it is destroyed.
			if(!released)
			{
				if(creativeView != null)
				{
					creativeView.cleanUp();
					if (adView != null) 
					{
						adView.removeView(creativeView);
					}
					creativeView.destroy();
					
				}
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
				// onLoadFailed instead of onNavigate.
				if(adView.isAdVisible())
				{
					listener.onNavigate("rfm");
				}
				else
				{
					// Not visible
					listener.onLoadFailed("rfm");
				}
			}
		}
	}

	@Override
	public void onPendingUrl(String url)
	{
		// Any pending URL is treated as a failed render.
		if(!released)
		{
			if(listener != null)
			{
				listener.onRenderError("Failed to load ad", true);
			}
		}

	}
	
	/**
	 * These view callbacks map onto differently named listener methods, so keep the pairing when
	 * either interface changes. After release the listener is null and they do nothing.
	 */
	@Override
	public void setPaused(boolean flag)
	{
		if(listener != null)
		{
			listener.setCloseable(flag);
		}
	}

	@Override
	public void setExpanded(boolean flag)
	{
		if(listener != null)
		{
			listener.setMuted(flag);
		}
	}

	@Override
	public void setInteractive(boolean flag)
	{
		if(listener != null)
		{
			listener.setBackEnabled(flag);
		}
	}

	@Override
	public void setTransitioning(boolean flag)
	{
		if(listener != null)
		{
			listener.setSoundEnabled(flag);
		}
	}

	@Override
	public void onInterstitialClosed()
	{
		if(listener != null)
		{
			listener.onAdDisplayed();
		}
	}

	@Override
	public void onAdDismissed()
	{
		// The ad view is cleared before the listener hears that the ad was removed.
		adView.removeAllViews();
		if(listener != null)
		{
			listener.onAdRemoved();
		}
	}
	
	@Override
	public void onUserTouch()
	{
		if(listener != null)
		{
			listener.onAdExpanded();
		}
	}
	
	@Override
	public void onBrowserOpened()
	{
		if(listener != null)
		{
			listener.setMuted(true);
		}
	}
	
	@Override
	public void onBrowserClosed()
	{
		if(listener != null)
		{
			listener.onAdClosed();
		}
	}
	
	@Override
	public boolean show()
	{
		// Returns false and calls onError with an empty reason when no creative has been loaded.
		boolean response = true;
		if(creativeView != null)
		{
			creativeView.setVisibility(View.VISIBLE);
			if(listener != null)
			{
				listener.onNavigate("rfm");
			}
		}
		else 
		{
			response = false;
			if(listener != null)
			{
				listener.onError("", true);
			}
		}
		return response;
	}

	@Override
	public void onAdComplete() 
	{
		if(listener != null)
		{
			listener.onAdRefresh();
		}
	}
	
	@Override
	public void onJsMessage(String url) 
	{
		if(listener != null)
		{
			listener.onOpenUrl(url);
		}
	}

}
