/*
 * Base for the ad mediators that render one ad response inside an RFMAdView and report progress to
 * a MediatorListener. createMediator turns an ad type string into a mediator through the shared
 * static class-name map, and falls back to RFMApiMediator. A mediator is bound with attach, driven
 * through loadAd and show, and unbound with release. release clears the listener and the view and
 * sets released, so subclasses can drop later callbacks.
 */
package com.syrodex.sdk.ui;

import android.content.Context;
import android.graphics.Rect;

import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseMediator 
{
	/**
	 * This map is shared by all instances and returned as-is by getMediatorMap, so an entry added
	 * there changes what createMediator can build.
	 */
	static protected HashMap<String,String> mediatorMap = new  HashMap<String,String>();
	static
	{
		mediatorMap.put("rfm", "com.syrodex.sdk.ui.RFMApiMediator");
		mediatorMap.put("html", "com.syrodex.sdk.ui.mediator.HTMLAdMediator");
		mediatorMap.put("MRAID", "com.syrodex.sdk.ui.mediator.MRDApiMediator");
		mediatorMap.put("cache", "com.syrodex.sdk.ui.mediator.CachedViewMediator");
		mediatorMap.put("vast2", "com.syrodex.sdk.ui.mediator.VASTApiMediator");
	}
	
	protected MediatorListener listener;
	protected boolean released;
	protected RFMAdView adView;
	static protected String currentAdType = "none";	
	static public String previousAdType = "none";
	
	public interface MediatorListener
	{		
		void onFinishedLoading(String senderName);
		void onDisplayFailed(String reason, boolean shouldLoadAlternate);
		void onFullScreenWillOpen(boolean browser);
		void onDisplayed(String url);
		void onRenderError(String reason, boolean reset);
		void onFullScreenDisplayed(boolean navigateToBrowser);
		void onAutoRedirectBlocked(String url);
		void onFullScreenWillClose(boolean browser);
		void onInterstitialWillClose();
		void onFullScreenDismissed(boolean browser);
		void onInterstitialClosed();
		void onBrowserClosed();
		void onUserTouch();
		void onUserReport();
	}
	
	public static BaseMediator createMediator(String type)
	{
		BaseMediator mediator = null;
		
		String klas = null;
		
		// Example lookups: null becomes rfm. An unmapped type, or one mapped to an empty name,
		// loads the rfm class instead. A listed class that is missing at runtime throws, the error
		// is logged, and the finally block supplies RFMApiMediator.
		if(type == null)
		{
			type = "rfm";
		}
				
		try{
			klas = mediatorMap.get(type);
			
			if(RfmLogger.isVerboseEnabled())
			{
				Map<String, String> data = new WeakHashMap<String, String>();
				data.put("adapter", klas);
				data.put("mediator", type);
				data.put("type", "ad load");
				RfmLogger.logWithData("RFMBaseMediator", "adRequestStatus", data, 5);
			}
			
			Class<?> aClass = Class.forName((klas != null && klas .length() != 0) ? klas: mediatorMap.get("rfm"));
			if(aClass != null)
			{
				mediator = (BaseMediator)aClass.getConstructor().newInstance();
			}		
		}
		catch(Exception ex)
		{	
			if(RfmLogger.isErrorEnabled())
			{
				Map<String, String> data = new WeakHashMap<String, String>();
				data.put("error", ex.toString());
				data.put("desc", "Could not create adapter of type " + type);
				data.put("type", "ad load error");
				RfmLogger.logWithData("RFMBaseMediator", "error", data, 1);
			}
		}
		finally
		{
			// Because the fallback sits in finally, every path out of the try returns a non-null
			// mediator.
			if(mediator == null)
			{
				mediator = new RFMApiMediator();
			}
		}
		return mediator;
	}
	
	public static HashMap<String,String> getMediatorMap()
	{
		return mediatorMap;		
	}
	
	public void release()
	{
		listener = null;
		adView = null;
		released = true;		
	}
	
	public void onBoundsChanged(Rect bounds)
	{}
	
	public void onContextReady(Context context)
	{}
	
	/**
	 * This re-arms a released mediator: calling attach after release sets released back to false.
	 */
	public void attach(MediatorListener listener, RFMAdView adView)
	{
		this.setListener(listener);
		this.setAdView(adView);
		released = false;		
	}
	
	public void setListener(MediatorListener listener)
	{
		this.listener = listener;
	}
	
	public RFMAdView getAdView()
	{
		return adView;
	}
	
	public void setAdView(RFMAdView adView)
	{
		this.adView = adView;
	}
	
	public abstract void loadAd(AdResponse response);
	public abstract void cleanUp();	
	public abstract boolean show();	
	
	public static String getCurrentAdType()
	{
		return currentAdType;
	}
	
	public static String getPreviousAdType() {
		return previousAdType;
	}
}
