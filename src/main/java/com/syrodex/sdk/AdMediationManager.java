package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrodex.core.ExecutorHolder;
import com.syrodex.core.CacheManager;
import com.syrodex.core.FetchUrlTask;
import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.AdStateMachine.AdState;
import com.syrodex.sdk.adissue.AdIssueManager.EventType;
import com.syrodex.sdk.ui.BaseMediator;
import com.syrodex.sdk.ui.CustomMediator;

/**
 * <code>RFMMediationManager</code> manages request, response and
 * auto-redirection of the ad
 * 
 */
public class AdMediationManager implements BaseMediator.MediatorListener, AdViewController,
		SmartTagResultListener {
	/**
	 * loadState is written only through setLoadState, load() and startMediations. Callbacks from
	 * mediators and timers check it so that a late result after success (1) or cancellation (2) is
	 * dropped.
	 */
	private static final String LOG_TAG = "RFMMediationManager";
	private String lastUrl;
	protected Handler responseTimer;
	private Future trackingFuture;
	protected Handler mediationTimer; /* timer for mediations */
	protected BaseMediator mediator;

	private RFMAdView adView = null;/* containing RFMAdView reference */
	private AdListener listener = null;/*user level callback listener */


	private String failTrackingUrl; /* URL for failtrk */
	private String successTrackingUrl;/* URL for strk */
	private Handler handler = new Handler();
	private String requestData = null;
	private String mediationType;

	private AdResponse response = null;
	/**
	 * This is post-incremented in tryNextMediator, so while a response is being handled it already
	 * points one past that response. For example, with three responses the first is handled while
	 * this is 1, and hasMoreMediators turns false once the third is taken.
	 */
	private int mediationIndex = 0;/* index of the next Ad to load from the responses list */
	private List<AdResponse> responses = null; /* list of responses we got from server to process for mediations */

	private long requestStartTime = 0;
	private long smartTagStartTime = 0;
	private boolean smartTagPending = false;
	private int loadState;/* 0 = load in progress, 1 = completed, 2 = cancelled */
	private Runnable mediationTimeoutTask;
	private Runnable responseTimeoutTask;

	/**
	 * Constructor
	 * 
	 * @param ad
	 *            RFMAdView reference
	 * @param listener
	 *            User level callback listener
	 * @param requestData
	 *            Data for ad request
	 */
	public AdMediationManager(RFMAdView ad, AdListener listener,
			String requestData) {
		adView = ad;
		this.listener = listener;
		this.requestData = requestData;
		loadState = 0;
	}


	@Override
	@SuppressLint("NewApi")
	public void onDisplayFailed(String error, boolean shouldLoadAlternate) {
		if (RfmLogger.isInfoEnabled()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "adload");
			map.put("desc", "Ad display failed");
			map.put("mediationtype", mediationType);
			map.put("error", error);
			RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 3);
		}

		if (loadState == 2) {
			if (RfmLogger.isVerboseEnabled()) {
				RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
						"Ad already has been cancelled ");
			}
		} else {

			cancelMediationTimer();
			if (adView != null) {
				//if more mediators are left, try next mediator.
				if (hasMoreMediators())
					tryNextMediator();
				else {
					//no more mediator left. finish loading
					cancelResponseTimer();
					// The response timer is cancelled above so it cannot report a second failure
					// after this one. load() runs afterwards because it clears the listener.
					if (loadState != 2 && listener != null) {
						listener.onAdFailed(adView, error);
					}
					if (shouldLoadAlternate) {
						load();
					}
				}
			}
		}

	}


	/**
	 * Callback method from mediators. This method gets called, when loading
	 * the current ad fails.
	 * 
	 * @param error
	 *            reason of failure for ad load.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onRenderError(String error, boolean shouldLoadAlternate) {

		if (RfmLogger.isInfoEnabled()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "adload");
			map.put("desc", "Ad request failed");
			map.put("mediationtype", mediationType);
			map.put("error", error);
			RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 3);
		}

		cancelMediationTimer();

		if (loadState == 2
				|| loadState == 1) {
			if (RfmLogger.isVerboseEnabled()) {
				RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
						"Ad already has been cancelled ");
			}
			return;
		}
		// Failure tracking is fired only for a load still running, not for an ad already loaded
		// or cancelled.
		fireFailTracking();
		
		if (adView != null) {
			if ((adView.getAdStateRO().getCurrentState() == AdState.BANNER_REQ || adView
					.getAdStateRO().getCurrentState() == AdState.INTERSTITIAL_REQ)) {
				//if more mediators are left, try next mediator.
				if (hasMoreMediators()) {
					tryNextMediator();
				} else {
					//no more mediator left. finish loading
					finishLoading(shouldLoadAlternate);
				}

			} else if (adView.getAdStateRO().isExpandRequested()) {
				adView.setAdState(AdState.INIT, LOG_TAG);
				if (listener != null) {
					listener.onAdFailed(adView);
				}
			}
		}
	}


	/**
	 * Callback method from mediators. This method gets called, when mediators
	 * finish loading an Ad
	 * 
	 */
	@Override
	public void onFinishedLoading(String senderName) {
		if (RfmLogger.isVerboseEnabled()) {
			Map map = new HashMap();
			map.put("desc", "OnMediatiorDidFinishLoadingAd , currentMediator = "
					+ mediationType + " , received mediator = " + senderName
					+ " | Load state =  " + loadState);
			map.put("mediationtype", mediationType);
			map.put("type", "adload");
			RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 3);
		}

		if (loadState == 1) {
			if (RfmLogger.isVerboseEnabled()) {
				RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
						"Ad already loaded, discarding ad from " + senderName);
			}
			return;
		} else if (loadState == 2) {
			if (RfmLogger.isVerboseEnabled()) {
				RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
						"Ad already has been cancelled, discarding ad from "
								+ senderName);
			}
			return;
		}
		// The load is marked completed before anything else, so a timeout or a second mediator
		// reporting afterwards is discarded.
		setLoadState(1);

		cancelMediationTimer();
		cancelResponseTimer();

		// requestStartTime is set in startBaseMediator, after the response's forensics settings are
		// applied, when ad quality or auto-redirect reporting is on. The latency is logged as an
		// issue event only under that same condition.
		// For example, a start at 10,000 ms and a callback at 10,750 ms gives 750.
		long latency = System.currentTimeMillis() - requestStartTime;
		// request latency

		try {
			if (RfmLogger.isInfoEnabled()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("desc", "Loaded Ad");
				map.put("type", "adload");
				RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 3);
			} else if (RfmLogger.isVerboseEnabled()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("creativeloadlatency", Long.toString(latency));
				map.put("desc", "Loaded Ad");
				map.put("mediationtype", mediationType);
				map.put("type", "adload");
				RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 3);
			}

			if (null == adView || adView.getAdStateRO() == null)
				return;

			if (adView.isAdQualityEnabled() || adView.isAutoRedirectReportingEnabled()) {
				adView.logAdIssueEvent(EventType.CREATIVE_LATENCY,
						Long.toString(latency));
			}

			if (adView.getAdStateRO().isExpandRequested()
					|| adView.getAdStateRO().getCurrentState() == AdState.BANNER_REQ
					|| adView.getAdStateRO().getCurrentState() == AdState.INTERSTITIAL_REQ) {
				if (null != successTrackingUrl && !successTrackingUrl.isEmpty()) {
					fireTrackingUrl(successTrackingUrl);
				}

				// A cached ad is only made ready here; it is shown later through isReady. A live
				// ad moves to a display state only if the view is visible, otherwise it waits in
				// READY_TO_DISPLAY.
				if (adView.isCachedAd()) {
					adView.setAdState(AdState.READY_TO_DISPLAY,
							LOG_TAG);
					if (listener != null) {
						listener.onAdLoaded(adView);
					}
				} else {
					if (adView.getAdStateRO().isInterstitial()) {

						if (adView.getVisibility() == View.VISIBLE) {
							adView.setAdState(AdState.INTERSTITIAL_DISP,
									LOG_TAG);
						} else {
							adView.setAdState(AdState.READY_TO_DISPLAY,
									LOG_TAG);
						}
					} else {
						if (adView.getVisibility() == View.VISIBLE) {
							adView.setAdState(AdState.BANNER_DISP, LOG_TAG);
						} else {
							adView.setAdState(AdState.READY_TO_DISPLAY,
									LOG_TAG);
						}
					}
					if (listener != null) {
						// With manual display the app gets onAdLoaded and must show the ad itself.
						// Otherwise onAdDisplayed is sent.
						if (adView.isManualDisplay()) {
							listener.onAdLoaded(adView);
						} else {
							listener.onAdDisplayed(adView);
						}
					}
				}


			}
		
		} catch (Exception e) {
			e.printStackTrace();
			if (RfmLogger.isErrorEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("error", e.toString());
				map.put("desc", "failed to update ad state while loading Ad");
				map.put("type", "state change");
				RfmLogger.logWithData(LOG_TAG, "error", map, 1);
			}
		}
	}

	/**
	 * Called when the mediator has displayed the ad.
	 * 
	 * @param url
	 *            not used
	 */
	@Override
	public void onDisplayed(String url) {

		// For a cached ad, the display callback is what ends the load, so the timers are stopped
		// here.
		// A creative that finished loading while shown ends its load here, as a hidden one does in
		// onFinishedLoading, so the mediation timer does not tear it down.
		if (loadState == 0) {
			if (!adView.isCachedAd() && null != successTrackingUrl && !successTrackingUrl.isEmpty()) {
				fireTrackingUrl(successTrackingUrl);
			}
			setLoadState(1);
			cancelMediationTimer();
			cancelResponseTimer();
		}

		// State names are compared case-insensitively. When the view is already in a display
		// state, the display callback is not sent a second time.
		if (adView.getAdStateRO().getCurrentState().name()
				.equalsIgnoreCase(AdState.BANNER_DISP.name())
				|| adView.getAdStateRO().getCurrentState().name()
						.equalsIgnoreCase(AdState.INTERSTITIAL_DISP.name())) {
			if (RfmLogger.isDebugEnabled()) {
				RfmLogger.logDebug(LOG_TAG, "adRequestStatus",
						"Ad is displayed state, not delegating didDisplay callback");
			}
		} else {
			if (adView.getAdRequest().isInterstitial()) {
				if (RfmLogger.isInfoEnabled()) {
					RfmLogger.logInfo(LOG_TAG, "adRequestStatus",
							"RFM Interstitial Ad displayed");
				}
				adView.setAdState(AdState.INTERSTITIAL_DISP,
						LOG_TAG);
			} else {
				if (RfmLogger.isInfoEnabled()) {
					RfmLogger.logInfo(LOG_TAG, "adRequestStatus",
							"RFM Banner Ad displayed");
				}
				adView.setAdState(AdState.BANNER_DISP, LOG_TAG);
			}

			if (null != adView.getRFMAdViewListener()) {
				adView.getRFMAdViewListener().onAdDisplayed(adView);
			}

		}

	}

	/**
	 * Called before a full screen ad opens.
	 * 
	 * @param browser
	 *            not used
	 */
	@Override
	public void onFullScreenWillOpen(boolean browser) {
		if (null != adView && adView.getAdStateRO() != null) {
			if (RfmLogger.isVerboseEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("desc", "Full screen Ad will open");
				map.put("type", "open ad");
				RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 5);
			}
			if (adView.getAdStateRO().isBannerDisplayed() && null != listener) {
				listener.onAdEvent(adView,
						AdListener.ViewEvent.FULL_SCREEN_AD_WILL_DISPLAY);
			}
		}
	}

	/**
	 * Called when a full screen ad has been displayed.
	 * 
	 * @param navigateToBrowser
	 *            true if the device browser was opened
	 */
	@Override
	public void onFullScreenDisplayed(boolean navigateToBrowser) {
		if (null != adView && adView.getAdStateRO() != null) {
			if (RfmLogger.isDebugEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("desc", "Full screen ad displayed");
				map.put("type", "open ad");
				RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 4);
			}
			// A full-screen display that opened the browser moves to BROWSER_DISP.
			if (adView.getAdStateRO().isLandingOrBrowserDisplayed() && navigateToBrowser) {
				adView.setAdState(AdState.BROWSER_DISP,
						LOG_TAG);
			}
			if (adView.getAdStateRO().isBannerDisplayed() || adView.getAdStateRO().isInterstitial()
					|| adView.getAdStateRO().isExpandedDisplay()) {
				// we decide the display state here
				if (navigateToBrowser) {
					adView.setAdState(AdState.BROWSER_DISP,
							LOG_TAG);
				} else if (adView.getAdStateRO().isInterstitial()) {
					adView.setAdState(AdState.INTERSTITIAL_DISP,
							LOG_TAG);
				} else { // go to our landing page
					adView.setAdState(AdState.LANDING_DISP,
							LOG_TAG);
				}

				if (listener != null) {
					listener.onAdEvent(adView,
							AdListener.ViewEvent.FULL_SCREEN_AD_DISPLAYED);
				}
			}
		}
	}

	/**
	 * Called before a full screen ad closes.
	 * 
	 * @param browser
	 *            not used
	 */
	@Override
	public void onFullScreenWillClose(boolean browser) {
		if (null != adView && adView.getAdStateRO() != null) {
			if (RfmLogger.isVerboseEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("type", "close ad");
				map.put("desc", "Full screen Ad will close");
				RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 5);
			}
			if (listener != null)
				listener.onAdEvent(adView,
						AdListener.ViewEvent.FULL_SCREEN_AD_WILL_DISMISS);
		}
	}

	/**
	 * Called after a full screen ad has been dismissed.
	 * 
	 * @param browser
	 *            not used
	 */
	@Override
	public void onFullScreenDismissed(boolean browser) {

		if (adView != null && adView.getAdStateRO() != null) {
			if (RfmLogger.isDebugEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("type", "close ad");
				map.put("desc", "Full screen Ad dismissed");
				RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 4);
			}


			if (adView.getAdStateRO().isLandingOrBrowserDisplayed()) {
				// Closing full screen returns to the interstitial or banner it came from.
				// FULL_SCREEN_AD_DISMISSED is sent only when returning to a banner.
				if (adView.getAdStateRO().getPendingState() == AdState.INTERSTITIAL_DISP) {
					adView.setAdState(AdState.INTERSTITIAL_DISP,
							LOG_TAG);
				} else {
					adView.setAdState(AdState.BANNER_DISP, LOG_TAG);
					if (listener != null) {
						listener.onAdEvent(adView,
								AdListener.ViewEvent.FULL_SCREEN_AD_DISMISSED);
					}

				}

			}
		}

	}

	/**
	 * Called before an interstitial ad closes.
	 */
	@Override
	public void onInterstitialWillClose() {

		if (adView != null && adView.getAdStateRO() != null) {
			if (adView.getAdStateRO().isInterstitial()) {
				if (RfmLogger.isVerboseEnabled()) {
					Map<String, String> map = new WeakHashMap<String, String>();
					map.put("type", "close ad");
					map.put("desc", "Interstitial Ad will close");
					RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 5);
				}
				// Only an ExtendedAdListener hears of it.
				if (listener instanceof ExtendedAdListener)
					((ExtendedAdListener) listener).onAdWillHide(adView);
			} else if (adView.isCachedAd()) {
				if (RfmLogger.isVerboseEnabled()) {
					RfmLogger
							.logVerbose(LOG_TAG, "userinteraction",
									"Cached Interstitial Ad will close");
				}
				if (listener instanceof ExtendedAdListener)
					((ExtendedAdListener) listener).onAdWillHide(adView);
			}
		}

	}

	/**
	 * Called after an interstitial ad has closed.
	 */
	@Override
	public void onInterstitialClosed() {
		if (adView != null && adView.getAdStateRO() != null) {
			if (adView.getAdStateRO().isInterstitial()) {
				if (RfmLogger.isDebugEnabled()) {
					Map<String, String> map = new WeakHashMap<String, String>();
					map.put("type", "close ad");
					map.put("desc", "Interstitial ad closed");
					RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 4);
				}
				adView.setAdState(AdState.INIT, LOG_TAG);
				// Only an ExtendedAdListener hears of it.
				if (listener instanceof ExtendedAdListener)
					((ExtendedAdListener) listener).onAdHidden(adView);
			} else if (adView.isCachedAd()) {
				if (listener != null) {
					if (RfmLogger.isDebugEnabled()) {
						Map<String, String> map = new WeakHashMap<String, String>();
						map.put("type", "close ad");
						map.put("desc", "Cached Intertstitial closed");
						RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 4);
					}
				}
				adView.setAdState(AdState.INIT, LOG_TAG);
				if (listener instanceof ExtendedAdListener)
					((ExtendedAdListener) listener).onAdHidden(adView);
			}
		}

	}

	/**
	 * Callback method to restore the previous ad state on close of webview in-
	 * app browser and landing page
	 */
	@Override
	public void onBrowserClosed() {

		if (adView != null && adView.getAdStateRO() != null) {
			// Only browser and landing displays are undone, by going back to the state held before
			// them.
			if (adView.getAdStateRO().isBrowserDisplay() || adView.getAdStateRO().isLandingDisplay()) {
				adView.setAdState(adView.getAdStateRO().getPendingState(),
						LOG_TAG);
			}
		}
	}

	/*
	 * Called when the user touches the ad.
	 */
	@Override
	public void onUserTouch() {
		if (RfmLogger.isVerboseEnabled()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "ad touched");
			RfmLogger.logWithData(LOG_TAG, "userinteraction", map, 5);
		}
		if (adView != null) {
			adView.setHasDetectedUserTouch(true);
		}

	}

	@Override
	public void onUserReport() {
		if (adView.isAdQualityEnabled()) {
			adView.logAdIssueEvent(EventType.USER_REPORTED_EVENT, "");
			reportAdQuality();
		}
	}

	/**
	 * Method to be called if autoredirection blocked
	 * 
	 * @param autoredirectUrl
	 *            content of the blocked redirect
	 */
	@Override
	public void onAutoRedirectBlocked(String autoredirectUrl) {

		if (RfmLogger.isInfoEnabled()) {
			Map<String, String> map = new WeakHashMap<String, String>();
			map.put("content", autoredirectUrl);
			RfmLogger.logWithData(LOG_TAG, "autoRedirectBlock", map, 3);
		}
		// A blocked redirect is logged as an issue and reported at once, not at the next refresh.
		if (adView.isAutoRedirectReportingEnabled()) {
			adView.logAdIssueEvent(EventType.AUTO_REPORTED_EVENT, autoredirectUrl);
			reportAdQuality();
		}

	}

	@Override
	public void setBounds(Rect rect) {

		// Bounds changes are passed on only while a mediator exists.
		if (mediator != null) {
			mediator.onBoundsChanged(rect);
		}
	}

	@Override
	public void setContext(Context context) {
		if (mediator != null)
			mediator.onContextReady(context);

	}

	@Override
	public boolean isReady() {
		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
					"displayAd requested");
		}
		// A cached ad is replayed from the JSON stored by loadAd. The entry is removed right after
		// it is read, so each cached ad is played once. The view's context must be an Activity for
		// these cache calls.
		if (adView.isCachedAd() && !smartTagPending) {

			String json = CacheManager.getInstance(adView.getmContext())
					.getString((Activity) adView.getmContext(),
							adView.getAdRequest().getAdId());

			// removes existing data from cache
			CacheManager.getInstance(adView.getmContext()).removeString(
					(Activity) adView.getmContext(),
					adView.getAdRequest().getAdId());
			startMediations(json);

		} else if (adView.isManualDisplay()) {
			/*
			 * display the loaded ad
			 */
			if (null != mediator) {
				mediator.show();
			}
		} else
			return false;

		return true;
	}

	/**
	 * Callback method called from Smart tag parser, this method gets called
	 * once it is done with parsing the smart tag response
	 * 
	 * @param smartTagWrapper
	 *            result of smart tag parsing
	 * @param apiType
	 *            apiType of ad parsed by SmartTag
	 * @param type
	 *            content type of the smart tag result
	 */
	@Override
	public void onSmartTagResult(String smartTagWrapper, String apiType,
			String type) {

		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
					"Process Smart tag with apiType = " + apiType
							+ " | contentType = " + type);
		}
		if (smartTagWrapper != null) {
			if (adView.isAdQualityEnabled() || adView.isAutoRedirectReportingEnabled()) {
				recordSmartTagLatency();
			}

			// A wrapper containing "<div>failstatus" is treated as a failed smart tag. It is not
			// rendered.
			if (smartTagWrapper.contains("<div>failstatus")) {
				if (RfmLogger.isDebugEnabled()) {
					RfmLogger.logDebug(LOG_TAG, "adRequestStatus",
							"Failed to load Smart tag, " + smartTagWrapper);
				}
				adView.setAdState(AdState.INIT, LOG_TAG);
				if (listener != null) {
					listener.onAdFailed(adView);
				}
			} else {
				// A response is created here if none is held, for example after load() cleared it.
				// Note and tag carry the requested width and height, as in handleResponse.
				if (response == null) {
					response = new AdResponse();
					if (getAdView() != null && getAdView().getAdRequest() != null) {
						response.setNote(Integer.toString((int)adView.getAdRequest().getWidth()));
						response.setTag(Integer.toString((int)adView.getAdRequest().getHeight()));
					}
				}
				// A missing or empty apiType defaults to "MRAID" and a missing or empty content
				// type defaults to "html".
				if (apiType != null && apiType.length() != 0) {
					response.setApi(apiType);
				} else {
					response.setApi("MRAID");
				}
				if (type != null && type.length() != 0) {
					response.setType(type);
				} else {
					response.setType("html");
				}

				response.setCreative(new StringBuffer(smartTagWrapper));

				parseSmartTagTracking(type, smartTagWrapper);

				startBaseMediator(apiType,response);

			}
		} else {
			if (RfmLogger.isDebugEnabled()) {
				RfmLogger.logDebug(LOG_TAG, "adRequestStatus",
						"Failed to load Smart tag");
			}
			adView.setAdState(AdState.INIT, LOG_TAG);
			if (listener != null) {
				listener.onAdFailed(adView);
			}
		}

	}

	/**
	 * Starts the response timer that runs for all mediations; if no ad is
	 * loaded when it fires, loading is finished.
	 */
	protected void startResponseTimer() {
		// new Handler() binds to the Looper of the calling thread, so this must run on a thread
		// that has one. The timeout then runs on that same thread.
		responseTimer = new Handler();
		responseTimeoutTask = new Runnable() {

			@Override
			public void run() {
				if (RfmLogger.isDebugEnabled()) {
					Map map = new WeakHashMap<String, String>();
					map.put("type", "timeout");
					map.put("desc", "Failed to load Ad from "
							+ mediationType + " in 30000  milliseconds");
					RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 4);
				}
				finishLoading(true);
			}
		};
		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
					"Started Ad Response timer for all mediations at "
							+ new Date(System.currentTimeMillis()).toString());
		}
		// The response's own timeout is used when a response is held; otherwise the timer waits
		// 30000 ms.
		if(response != null){
			responseTimer.postDelayed(responseTimeoutTask, response.getResponseTimeout());
		}
		else{
		responseTimer.postDelayed(responseTimeoutTask, 30000L);
		}
	}

	/**
	 * Starts mediation timer, after which if ad is not loaded mediation thread
	 * moves to next mediator if available
	 */
	protected void startMediationTimer() {
		mediationTimer = new Handler();
		// Each start overwrites mediationTimeoutTask, so cancelMediationTimer can only remove the
		// task posted last.
		mediationTimeoutTask = new Runnable() {

			@Override
			public void run() {
				if (RfmLogger.isDebugEnabled()) {
					Map map = new WeakHashMap<String, String>();
					map.put("type", "timeout");
					map.put("desc", "Failed to load ad from mediation  "
							+ mediationType + " in 10000  milliseconds");
					RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 4);
				}
				onMediationTimeout();
			}
		};

		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(LOG_TAG, "adRequestStatus",
					"Started Ad Mediation timer at "
							+ new Date(System.currentTimeMillis()).toString());
		}
		// The response's own per-mediator timeout is used when a response is held; otherwise the
		// timer waits 10000 ms.
		if(response != null){
			mediationTimer.postDelayed(mediationTimeoutTask, response.getTimeout());
		}
		else{
		mediationTimer.postDelayed(mediationTimeoutTask, 10000L);
		}
	}

	/**
	 * Finishes loading: notifies the listener of the failure unless the ad
	 * was loaded or cancelled.
	 * 
	 * @param shouldLoadAlternate
	 *            if true, the load is cancelled afterwards
	 */
	protected synchronized void finishLoading(boolean shouldLoadAlternate) {
		// The response timer is cancelled first so it cannot call back into this method after
		// loading has been finished here.
		cancelResponseTimer();

		if (loadState != 1) {

			// The listener is told only when the load was neither completed nor cancelled. load()
			// sets state 2 and clears the listener, so the notification has to come before it.
			if (loadState != 2 &&  listener != null) {
				listener.onAdFailed(adView);
			}

			if (shouldLoadAlternate) {
				load();
			}
		}

	}

	/**
	 * Cancels the response timer.
	 */
	protected void cancelResponseTimer() {
		if (responseTimer != null) {
			responseTimer.removeCallbacks(responseTimeoutTask);
		}

	}

	/**
	 * Called when the particular mediation times-out. It stops that mediation
	 * timer, tries the next mediator or finishes loading, and fires the
	 * failure tracking URL
	 */
	protected void onMediationTimeout() {
		cancelMediationTimer();
		// A timeout that fires after the ad has loaded does nothing. Otherwise loading moves on to
		// the next response, or ends with a failure and a cancel.
		if (loadState != 1) {
			fireFailTracking();
			if (hasMoreMediators()) {
				tryNextMediator();
			} else {
				finishLoading(true);
			}
		}
	}

	/**
	 * Removes the timer from handler, based on which timeout callback is called
	 * on UI thread.
	 */
	protected void cancelMediationTimer() {
		if (mediationTimer != null) {
			mediationTimer.removeCallbacks(mediationTimeoutTask);
		}
	}


	/**
	 * This method parses the server response, and based on the ad type calls
	 * different mediators.
	 * 
	 * @param response response object
	 * @return false if the response has an unknown format, true otherwise
	 */
	protected boolean handleResponse(AdResponse response) {
		this.response = response;
		// The order of these checks matters. An "mp" response goes to the custom mediator before
		// status or creative are looked at, so it needs neither of them.
		if (this.response == null
				|| "false".equals(this.response.getAdType())) {
			if (RfmLogger.isInfoEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("reason", "Invalid json response from server");
				map.put("desc", "No Ads available");
				map.put("type", "ad request error");
				RfmLogger.logWithData(LOG_TAG, "error", map, 3);
			}

			cancelResponseTimer();
			adView.setAdState(AdState.INIT, LOG_TAG);
			if (null != listener) {
				listener.onAdFailed(adView);
			}
		} else if ("mp".equalsIgnoreCase(this.response.getApi())) {
			if (this.response.getTrackingUrl() != null) {
				successTrackingUrl = this.response.getTrackingUrl();
			}
			if (this.response.getFailureTrackingUrl() != null) {
				failTrackingUrl = this.response.getFailureTrackingUrl();
			}
			startCustomMediator();
		} else if ("error".equals(this.response.getStatus())
				|| this.response.getCreative() == null) {

			if (RfmLogger.isInfoEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("reason",
						"Creative data missing from server response");
				map.put("desc", "No Ads available");
				map.put("type", "ad request error");
				RfmLogger.logWithData(LOG_TAG, "error", map, 3);
			}

			cancelResponseTimer();
			adView.setAdState(AdState.INIT, LOG_TAG);
			if (listener != null) {
				listener.onAdFailed(adView);
			}
		} else if ("ok".equals(this.response.getStatus())
				&& this.response.getApi() != null
				&& this.response.getCreative() != null) {
			
			// Width and height are truncated to int and stored as strings in note and tag. For
			// example, a width of 320.0 becomes "320".
			this.response.setNote(Integer.toString((int)adView.getAdRequest().getWidth()));
			this.response.setTag(Integer.toString((int)adView.getAdRequest().getHeight()));

			// A smart tag loads asynchronously. Its tracking URLs come later from
			// parseSmartTagTracking, not from this response, and the result arrives in
			// onSmartTagResult.
			if ("RevvSmartTag".equals(this.response.getApi())) {
				new SmartTagHandler(this).loadSmartTag(this.response, adView.getContext());
				if (adView.isAdQualityEnabled() || adView.isAutoRedirectReportingEnabled()) {
					adView.logAdIssueEvent(
							EventType.SMARTTAG_CREATIVE_CODE,
							this.response.getCreative().toString());
				}
				// This is the start time for recordSmartTagLatency.
				smartTagStartTime = System.currentTimeMillis();
			} else {

				if (this.response.getTrackingUrl() != null) {
					successTrackingUrl = this.response.getTrackingUrl();
				}
				if (this.response.getFailureTrackingUrl() != null) {
					failTrackingUrl = this.response.getFailureTrackingUrl();
				}

				startBaseMediator(this.response.getApi(),this.response);
			}
		} else {
			if (RfmLogger.isDebugEnabled()) {
				RfmLogger.logDebug(LOG_TAG, "adRequestStatus",
						"Unknown response format from server");
			}
			adView.setAdState(AdState.INIT, LOG_TAG);
			if (null != listener) {
				listener.onAdFailed(adView);
			}
			// Only an unknown format returns false. A "no ad" or "error" response also fails the
			// listener but returns true.
			return false;
		}
		return true;
	}

	@Override
	public void onAdLoaded(String wrappedJson, List<AdResponse> arrayList) {
		responses = arrayList;
		loadAd(wrappedJson);
	}

	public void loadAd(String wrappedJson) {
		if (adView.isCachedAd()) {
			String key = adView.getAdRequest().getAdId();
			if (responses != null) {
				// The wrapped JSON is cached under the ad id only when a response list came with
				// it. isReady later reads it back under the same key.
				CacheManager.getInstance(adView.getmContext()).putString(
						(Activity) adView.getmContext(), key, wrappedJson);
			}
			// A VAST smart tag has to be fetched before it can be shown, so its mediation starts
			// now even for a cached ad.
			if(isVastSmartTag()){
				startMediations(wrappedJson);
				smartTagPending = true;
			}else{
				//ready to display from cache
				adView.setAdState(AdState.READY_TO_DISPLAY, LOG_TAG);
				if (listener != null) {
					listener.onAdLoaded(adView);
				}
			}
		} else {
			startMediations(wrappedJson);
		}
	}

	/**
	 * Starts all the mediators one after another
	 */
	private void startMediations(String wrappedjson) {

		// The load state is reset so a previous completion or cancellation does not block the new
		// run. A null or empty list goes straight to finishLoading(true), which reports failure
		// and then cancels.
		loadState = 0;
		if (responses != null && responses.size() > 0) {
			// The response timer covers all responses together. Each mediator also gets its own
			// timer in startMediationTimer.
			startResponseTimer();
			tryNextMediator();
		} else {
			finishLoading(true);
		}

	}

	/**
	 * Starts the custom mediator for custom network and loads the ad with it.
	 */
	private void startCustomMediator() {
		//cleanup the old mediation as we have new creative
		if (response != null) {
			// The previous mediator is cleaned up before it is replaced, so it cannot keep loading
			// and report into this manager.
			if (null != mediator) {
				mediator.cleanUp();
			}
			
			mediator = new CustomMediator();
			
			if (RfmLogger.isDebugEnabled()) {
				Map map = new WeakHashMap();
				map.put("desc", "Requesting Ad with Custom Mediator "
						+ mediator.getClass().getCanonicalName());
				map.put("type", "ad load");
				RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 5);
			}

			try {
				// If the response has no mediation info, the current mediationIndex is used as the
				// name. That index already points past this response.
				mediationType = response.getMediationInfo().getName();
			} catch (Exception e) {
				mediationType = Integer.toString(mediationIndex);
			}
			
			mediator.attach(this, adView);
			// The timer is started before loadAd, so a callback that arrives during loadAd finds a
			// timer to cancel.
			startMediationTimer();
			mediator.loadAd(response);

		}
	}

	/**
	 * Starts Base mediator for RFM overall ad flow.
	 * This method starts rfm mediation timer and calls load ad on base mediator. 
	 * Also before this it stops the old mediation and sets up new mediation.
	 * 
	 * @param adType
	 *            String type of AdResponse.
	 */
	private void startBaseMediator(String adType,AdResponse response) {

		// A prefetch request may get here with a null response. In that case the mediator is
		// created and loadAd is called with null.
		if (response != null
				|| adView.getAdRequest()
						.isPrefetch()) {
			if (null != mediator) {
				mediator.cleanUp();
			}
			
			mediator = BaseMediator.createMediator(adType);
			if (mediator != null) {
				if (RfmLogger.isVerboseEnabled()) {
					Map map = new WeakHashMap<String, String>();
					map.put("desc", "Loading Ad with Base Mediator class "
							+ mediator.getClass().getCanonicalName());
					map.put("type", "ad load");
					RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 5);
				}
				
				// Forensics settings come from the response, so they are applied before the flags
				// below are read.
				applyResponseSettings(response);
				if (adView.isAdQualityEnabled()
						|| adView.isAutoRedirectReportingEnabled()) {
					// before starting mediator , note start time for creative
					// load latency
					requestStartTime = System.currentTimeMillis();

					if (response != null) {
						adView.recordAdResponse(
								adView.getAdRequest(), response);
						// The mediator class name picks the creative label: "mraid", "html" or
						// "vast2", with "rfm" for any other class.
						String adTypeStr = "rfm";
						String clazzType = mediator.getClass().getName();
						if (clazzType
								.equals("com.syrodex.sdk.ui.mediator.MRDApiMediator")) {
							adTypeStr = "mraid";
						} else if (clazzType
								.equals("com.syrodex.sdk.ui.mediator.HTMLAdMediator")) {
							adTypeStr = "html";
						} else if (clazzType
								.equals("com.syrodex.sdk.ui.mediator.VASTApiMediator")) {
							adTypeStr = "vast2";
						}

						adView.recordCreative(adTypeStr, response
								.getCreative().toString());
					}
				}
				
				mediationType = mediator.getClass().getName();
				mediator.attach(this, adView);
				startMediationTimer();
				mediator.loadAd(response);

			} else {
				if (RfmLogger.isDebugEnabled()) {
					Map map = new WeakHashMap<String, String>();
					map.put("desc",
							"Failed to get mediation type to handle ad creative" + ", type:" + adType);
					map.put("type", "ad load");
					RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 4);
				}
				// With no mediator for this api type, loading skips to the next response, or ends
				// if none is left.
				tryNextMediator();
			}
		}
	}

	private void applyResponseSettings(AdResponse response){
		if(adView != null && response != null){
			adView.setForensicServer(response.getForensicsServer());
			adView.setForensicsEnabled(response.isForensicsEnabled());
			adView.setForensicsAb(response.isForensicsAb());
		}
	}
	/**
	 * Parses Smart tag tracking url from json. It checks for the tracking URLs
	 * in json format smart tag response.
	 * 
	 * @param type
	 *            type of response from smart tag
	 * @param response
	 *            response from smart tag.
	 */
	@SuppressLint("NewApi")
	protected void parseSmartTagTracking(String type, String response) {

		// check the type of response from smart tag
		if (type != null && "json".equals(type)) {
			// Both URLs are overwritten whenever the type is "json". A key that is missing or
			// empty leaves null, which replaces any URL set by an earlier response.
			try {
				JSONObject jsonObj = new JSONObject(response);
				String failUrl = null;
				String sUrl = null;
				try {
					failUrl = jsonObj.getString("ftrk");
				} catch (JSONException e) {
					// tracking url not found
					failUrl = null;
				}
				try {
					sUrl = jsonObj.getString("strk");
				} catch (JSONException e) {
					// tracking url not found
					sUrl = null;
				}
				failTrackingUrl = null != failUrl && !failUrl.isEmpty() ? failUrl : null;
				successTrackingUrl = null != sUrl && !sUrl.isEmpty() ? sUrl : null;

				if (RfmLogger.isDebugEnabled()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("adtype", "Creative from Smart tag");
					map.put("successtrk", successTrackingUrl);
					map.put("failtrk", failTrackingUrl);
					map.put("type", "ad load");
					RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 4);
				}
			} catch (JSONException e) {
				if (RfmLogger.isErrorEnabled()) {
					Map<String, String> map = new WeakHashMap<String, String>();
					map.put("error", e.toString());
					map.put("desc", "Failed to parse response from Revv");
					map.put("type", "load smarttag");
					RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 1);
				}
			}
		} else {
			if (RfmLogger.isVerboseEnabled()) {
				Map<String, String> map = new WeakHashMap<String, String>();
				map.put("desc", "invalid response from Revv");
				map.put("type", "load smarttag");
				RfmLogger.logWithData(LOG_TAG, "adRequestStatus", map, 5);
			}
		}

	}

	/**
	 * Checks the list of mediators, in case mediators are still left, it
	 * returns true
	 * 
	 * @return true if more responses are left to try
	 */
	private synchronized boolean hasMoreMediators() {
		// responses must be non-null here. It is set by onAdLoaded before startMediations can
		// reach any mediator callback.
		return (mediationIndex < responses.size());
	}

	/**
	 * Based on mediation index, it gets the response for the next mediator
	 * and hands it to handleResponse
	 */
	private synchronized void tryNextMediator() {
		try {
			if (RfmLogger.isVerboseEnabled()) {
				RfmLogger.logVerbose(LOG_TAG, "adRequestStatus", "Ads from server: "
						+ responses.size() + ", working on Ad at position "
						+ mediationIndex);
			}
			// setLoadState(0) reopens the load for each new response, so a callback from this
			// mediator is not treated as stale. Exceptions are swallowed, so a failure while
			// handling one response does not reach the caller and does not by itself move on to
			// the next one.
			if (mediationIndex < responses.size()) { 
				setLoadState(0);
				handleResponse(responses.get(mediationIndex++));
			} else {
				finishLoading(true);
			}
		} catch (Exception e) {
			if (RfmLogger.isVerboseEnabled()) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fires a tracking url for the current ad creative.
	 * 
	 * @param url
	 *            tracking url to fetch
	 */
	@SuppressLint("NewApi")
	private void fireTrackingUrl(String url) {
		if (RfmLogger.isDebugEnabled()) {
			RfmLogger.logDebug(LOG_TAG, "adTracking", "Fire tracking URL" + url);
		}
		// The request is submitted to the shared executor and its future is kept so load() can
		// cancel it.
		FetchUrlTask task = new FetchUrlTask(url, null,null);
		try {
			trackingFuture = ExecutorHolder.getInstance().getExecutor()
					.submit(task);
		} catch (Exception e) {
			RfmLogger
					.logError(LOG_TAG, "adTracking",
							"Failed to firing tracking URLs" + e.getMessage()
									+ e.getCause());
		}

	}

	/**
	 * Cancels the load: stops the timers, the mediator and the pending
	 * tracking task, and resets the ad state.
	 */
	@Override
	public synchronized void load() {
		// Both timers are removed first so neither timeout task can run after the load is
		// cancelled.
		cancelMediationTimer();
		cancelResponseTimer();
		
		// State 2 makes every later mediator or timer callback discard its result. startMediations
		// or tryNextMediator set it back to 0.
		loadState = 2;
		if (null != mediator) {
			mediator.cleanUp();
		}

		if(trackingFuture != null){
			// Only the most recent tracking request is held in trackingFuture, so only that one is
			// cancelled here.
			trackingFuture.cancel(true);
		}

		response = null;
		// A prefetch request keeps READY_TO_DISPLAY so the prefetched ad stays displayable; any
		// other request goes back to its reset state.
		if(adView.getAdRequest().isPrefetch()){
			adView.setAdState(AdState.READY_TO_DISPLAY,
					LOG_TAG);
		}else{
			adView.resetAdState(LOG_TAG);
		}
		// After this point no listener callbacks are delivered until a new manager is created.
		listener = null;
		lastUrl = "";
	}

	@Override
	public RFMAdView getAdView() {
		return adView;
	}
	
	private void recordSmartTagLatency() {
		
		long smartTagLatencyEndTime = System.currentTimeMillis();
		// For example, a start at 5,000 ms and a result at 5,450 ms gives a latency of 450 ms.
		long latencylatencySmartTag = smartTagLatencyEndTime - smartTagStartTime;
		
		if (RfmLogger.isVerboseEnabled()) {

			Map<String, String> metrics = new HashMap<String, String>();
			metrics.put("smartTagLatencyEndTime : ",
					Long.toString(smartTagLatencyEndTime));
			metrics.put("smartTagLatencyStartTime : ",
					Long.toString(smartTagStartTime));
			metrics.put("smartTagLatency : ",
					Long.toString(latencylatencySmartTag));
			metrics.put("type", "smarttag");
			RfmLogger.logWithData(LOG_TAG, "adQuality", metrics, 5);

		}

		adView.logAdIssueEvent(EventType.SMARTTAG_LATENCY,
				Long.toString(latencylatencySmartTag));
	}
	
	public void reportAdQuality() {
		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(LOG_TAG, "adReporting",
					"Reporting AQIssues");
		}
		adView.reportAdIssues();
	}
	
	private void fireFailTracking(){
		// fire trackingurl for failure
		if (null != failTrackingUrl && !failTrackingUrl.isEmpty()) {
			fireTrackingUrl(failTrackingUrl);
		}
	}

	private synchronized void setLoadState(int loadState){
		this.loadState = loadState;
	}
	
	private boolean isVastSmartTag() {
		// Only the first response decides this. Its getApi() must be non-null, and the comparison
		// with "vast2" ignores case.
		if (null != responses && responses.size() > 0) {
			AdResponse response = responses.get(0);
			if (null != response) {
				if (response.getApi().equalsIgnoreCase("vast2")) {
					return true;
				}
			}
		}
		return false;
	}
	
}
