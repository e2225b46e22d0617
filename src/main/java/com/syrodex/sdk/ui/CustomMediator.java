/*
 * Loads an ad through a third-party adapter class named in the response's mediation info. loadAd
 * stores the response and calls loadCustomAdapter, which builds the adapter by reflection with its
 * no-argument constructor. The adapter is then loaded as a CustomInterstitial or a CustomBanner,
 * depending on whether the ad view's state is interstitial. show later displays whichever adapter
 * is held, banner first, and cleanUp destroys both and releases. Failures reach the listener
 * through notifyFailure as render errors with reset set, unless the mediator is released.
 */
package com.syrodex.sdk.ui;

import android.util.DisplayMetrics;

import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.MediationPartnerInfo;
import com.syrodex.sdk.RFMAdView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This is a custom mediator which is used to load a custom adapter.
 * The adapter class named in the mediation info is loaded through reflection.
 *
 */

public class CustomMediator extends BaseMediator 
{
	private CustomBanner bannerAdapter;
	private CustomInterstitial interstitialAdapter;
	private BannerListener bannerListener;
	private InterstitialListener interstitialListener;
	private AdResponse adRequest;
	/**
	 * Holds the no-argument constructor of the most recently loaded adapter class.
	 */
	Constructor<?> adapterConstructor;
	
	@Override
	public void attach(BaseMediator.MediatorListener listener, RFMAdView adView)
	{
		super.attach(listener, adView);
	}
	
	@Override
	public void loadAd(AdResponse adRequest) 
	{
		// A null response is ignored without any listener call.
		if(adRequest != null)
		{
			this.adRequest = adRequest;
			
			boolean isAdLoading = false;
			try
			{
				isAdLoading = this.loadCustomAdapter();
			}
			catch(Exception ex)
			{
				if(RfmLogger.isVerboseEnabled())
				{
					ex.printStackTrace();
				}
			}
			
			// A false result covers a missing class or constructor, an exception thrown out of
			// loadCustomAdapter, and missing mediation info. In the last case loadCustomAdapter
			// has already reported its own failure, so the listener receives a second one.
			if(!isAdLoading)
			{
				notifyFailure("Failed to load ad", false);
			}
		}
	}
	
	@Override
	public void cleanUp()
	{
		if(RfmLogger.isVerboseEnabled())
		{
			RfmLogger.logVerbose("RFMCustomMediator", "adRequestStatus", "Reset custom mediator");
		}
		// The released check makes cleanUp act once per attach: the adapters are destroyed, and
		// the base release clears the listener and the ad view. The adapter fields keep their
		// references.
		if(!released)
		{
			if(bannerAdapter != null)
			{
				bannerAdapter.destroy();
			}
			if(interstitialAdapter != null)
			{
				interstitialAdapter.destroy();
			}
			
			release();
		}
	}
 
	@Override
	public boolean show()
	{
		boolean response = true;
		// The banner is checked first, so the interstitial is not shown while a banner adapter
		// exists. The adapter's show result is returned, and navigation is signalled only when it
		// showed the ad.
		if(bannerAdapter != null)
		{
			response = bannerAdapter.show();
			if(response && listener != null)
			{
				listener.onDisplayed("rfm");
			}
		}
		else if(interstitialAdapter != null)
		{
			response = interstitialAdapter.show();
			if(response && listener != null)
			{
				listener.onDisplayed("rfm");
			}
		}
		else 
		{
			response = false;
		}
		
		return response;
	}
	
	@Override
	public void release()
	{
		super.release();
	}
	
	protected boolean loadCustomAdapter()
	{
		boolean isAdLoading = false;
		
		
		MediationPartnerInfo mediationInfo = null;
		if(adRequest != null)
		{
			mediationInfo = adRequest.getMediationInfo();
		}
		if(mediationInfo != null)
		{
			String adapterClass = null;
			Object instance = null;
			// The do-while(false) runs once, and each break skips straight to the return with
			// isAdLoading still false.
			do
			{
				adapterClass = mediationInfo.getAdapterClassName();
				Class<?> aClass;
				try 
				{
					// A null class name, a class not on the classpath, a class without a public
					// no-argument constructor, or a constructor that fails all throw here. Each
					// case is logged and breaks out.
					aClass = Class.forName(adapterClass);
					if(aClass == null)
					{
						break;
					}
					adapterConstructor = aClass.getConstructor();
					instance = adapterConstructor.newInstance();
				} 
				catch (Exception e) 
				{
					if(RfmLogger.isVerboseEnabled())
					{
						Map<String, String> data = new WeakHashMap<String, String>(2);
						data.put("desc", "Failed to find mediator " + adapterClass + " within SDK ");
						data.put("type", "error");
						RfmLogger.logWithData("RFMCustomMediator", "adRequestStatus", data, 5);
						e.printStackTrace();
					}
					break;
				}
				
				if(RfmLogger.isVerboseEnabled())
				{
					Map<String, String> data = new WeakHashMap<String, String>(2);
					data.put("desc", "Loading Ad with Custom Mediator " + adapterClass);
					data.put("type", "ad load");
					RfmLogger.logWithData("RFMCustomMediator", "adRequestStatus", data, 5);
				}
				
				// Whether the ad is an interstitial or a banner comes from the ad state, not from
				// the adapter. A mismatched adapter or an exception from the adapter's load is
				// reported here, yet isAdLoading still becomes true, so loadAd reports nothing more.
				try
				{
					if(adView.getAdStateRO().isInterstitial())
					{
						if(instance != null && instance instanceof CustomInterstitial)
						{
							// An adapter from an earlier load is destroyed before it is replaced,
							// so only one interstitial adapter is held at a time.
							if(interstitialAdapter != null)
							{
								interstitialAdapter.destroy();
							}
							interstitialAdapter = (CustomInterstitial)instance;
							loadInterstitial(mediationInfo);
						}
						else
						{
							notifyFailure("Failed to load custom interstitial, Adapter class does not implement RFMCustomInterstitial", false);
						}
					}
					else
					{
						if(instance != null && instance instanceof CustomBanner)
						{
							if(bannerAdapter != null)
							{
								bannerAdapter.destroy();
							}
							
							bannerAdapter = (CustomBanner)instance;
							
							loadBanner(mediationInfo);
						}
						else
						{		
							notifyFailure("Failed to load custom mediation, Adapter class does not implement RFMCustomBanner", false);
						}
					}
				}
				catch(Exception ex)
				{
					if(RfmLogger.isVerboseEnabled())
					{
						ex.printStackTrace();
					}
					notifyFailure("Failed to load custom mediation, " + ex, false);
				}
				
				isAdLoading = true;
			}while(false);
		}
		else
		{
			if(RfmLogger.isDebugEnabled())
			{
				RfmLogger.logDebug("RFMCustomMediator", "adRequestStatus", "Failed to load custom mediations, insufficient data");
			}
			notifyFailure("Failed to load custom mediations, insufficient data", false);
		}
		
		return isAdLoading;
	}
	
	protected void loadBanner(MediationPartnerInfo mediationInfo)
	{
		if(mediationInfo != null && bannerAdapter != null)
		{
			if(bannerListener != null)
			{
				bannerListener = null;
			}
			// A fresh empty listener is created for each load, and the previous one is discarded.
			bannerListener = new BannerListener()
			{
			};
			// Sizes come from the ad request. A zero or negative width or height falls back to the
			// screen size in density-independent units; for example, 1080 pixels at density 3.0
			// gives 360.0. If the metrics lookup throws, the request values are passed on
			// unchanged.
			float adWidth = adView.getAdRequest().getWidth();
			float adHeight = adView.getAdRequest().getHeight();
			float density = adView.getmDensity();
			Map<String,String> map = mediationInfo.getParams();
			try
			{
				DisplayMetrics displayMetrics = MediatorUtils.getDisplayMetrics(adView.getmContext());
				if(adWidth <= 0)
				{
					adWidth = (float) displayMetrics.widthPixels/density;
				}
				if(adHeight <= 0)
				{
					adHeight = (float) displayMetrics.heightPixels/density;
				}
			}
			catch(Exception ex)
			{
				if(RfmLogger.isVerboseEnabled())
				{
					ex.printStackTrace();
				}
			}
			try
			{
				// The sizes are added to the mediation params as Float.toString text, such as
				// 360.0 under width. If the params map rejects put, the error is logged and the
				// banner loads without them.
				if(map == null)
				{
					map = new HashMap<String, String>();
				}
				map.put("width", Float.toString(adWidth));
				map.put("height", Float.toString(adHeight));
			}
			catch(Exception ex)
			{
				if(RfmLogger.isVerboseEnabled())
				{
					ex.printStackTrace();
				}
			}
			bannerAdapter.load(adView.getmContext(), map, bannerListener);
		}
	}
	
	protected void loadInterstitial(MediationPartnerInfo mediationInfo)
	{
		if(mediationInfo != null && interstitialAdapter != null)
		{
			if(interstitialListener != null)
			{
				interstitialListener = null;
			}
			interstitialListener = new InterstitialListener()
			{
			};
			// Unlike banners, interstitials get the params unchanged, with no width or height
			// added.
			interstitialAdapter.load(adView.getContext(), mediationInfo.getParams(), interstitialListener);
		}
	}
	
	/**
	 * instant true calls onFinishedLoading, and false calls onRenderError with reset true. Nothing is
	 * reported after release.
	 */
	protected void notifyFailure(String reason, boolean instant)
	{
		if(!released)
		{
			if(instant)
			{
				if(listener != null)
				{
					listener.onFinishedLoading(reason);
				}
			}
			else
			{
				if(listener != null)
				{
					listener.onRenderError(reason, true);
				}
			}
		}
	}

}
