package com.syrodex.sdk;

import java.util.Map;
import java.util.WeakHashMap;

import com.syrodex.core.RfmLogger;

/**
 * Holds the ad's current state, the state it replaced (pendingState) and the download state.
 * changeState is the only method that shifts current into pending.
 */
public class AdStateMachine {
	protected enum DownloadState {
		DOWNLOAD_INIT, DOWNLOAD_STARTED, DOWNLOAD_FAILED, DOWNLOAD_COMPLETE
	}

	/**
	 * Enumeration for maintaining InternalState of the View.
	 */
	public enum AdState {
		/**
		 * Starting InternalState of the AdContainer.
		 */
		INIT,
		/**
		 * When the SDK receives request for a banner ad.
		 */
		BANNER_REQ,
		/**
		 * When SDK is processing request for cached banner ad.
		 */
		BANNER_CACHE_REQ,
		/**
		 * When SDK has finished processing the banner ad and made it ready for
		 * display.
		 */
		BANNER_DISP,
		/**
		 * When the SDK receives request for resizing the banner back to its
		 * original size.
		 */
		RESIZED,
		/**
		 * When the SDK receives request for a landing page.
		 */
		LANDING_REQ,
		/**
		 * When SDK has finished processing the landing page and made it ready
		 * for display.
		 */
		LANDING_DISP,
		/**
		 * When the landing page is shown in the browser.
		 */
		BROWSER_DISP,
		/**
		 * When the SDK received request for cached INTERSTITIALs.
		 */
		INTERSTITIAL_CACHE_REQ,
		/**
		 * When the SDK is processing request for a INTERSTITIAL.
		 */
		INTERSTITIAL_REQ,
		/**
		 * When the SDK has finished processing the INTERSTITIAL and made it
		 * ready for display.
		 */
		INTERSTITIAL_DISP,

		/**
		 * State for marking the ad is ready for to display.
		 */
		READY_TO_DISPLAY
	}

	/**
	 * State information that is exposed to the SDK
	 */
	public interface StateQuery {
		public AdState getPendingState();

		public AdState getCurrentState();

		public boolean isBrowserLanding();

		public boolean isBrowserInterstitial();

		public boolean isLandingOrBrowserDisplayed();

		public boolean isBannerDisplayed();

		public boolean isInit();

		public boolean isRequesting();

		public boolean isInterstitial();

		public boolean isResized();

		public boolean isCacheRequesting();

		public boolean isExpandRequested();

		public boolean isExpandedDisplay();

		public boolean isBrowserDisplay();

		public boolean isLandingDisplay();

	}

	private DownloadState downloadState = DownloadState.DOWNLOAD_INIT;
	private AdState currentState = AdState.INIT;
	/**
	 * After any changeState, this holds the state that was current just before.
	 */
	private AdState pendingState = AdState.INIT;

	public AdStateMachine() {
		downloadState = DownloadState.DOWNLOAD_INIT;
		currentState = AdState.INIT;
		pendingState = AdState.INIT;
	}

	public AdState getPendingState() {
		return pendingState;
	}

	public AdState getCurrentState() {
		return currentState;
	}

	public boolean isBrowserLanding() {
		// The browser is showing on top of a landing page that is waiting underneath.
		return (currentState == AdState.BROWSER_DISP && pendingState == AdState.LANDING_DISP);
	}

	public boolean isBrowserInterstitial() {
		return (currentState == AdState.BROWSER_DISP && pendingState == AdState.INTERSTITIAL_DISP);
	}

	public boolean isLandingOrBrowserDisplayed() {
		return (currentState == AdState.LANDING_DISP || (currentState == AdState.BROWSER_DISP));
	}

	public boolean isBannerDisplayed() {
		return (currentState == AdState.BANNER_DISP);
	}

	public boolean isInit() {
		return (currentState == AdState.INIT);
	}

	public boolean isRequesting() {
		return ((currentState == AdState.BANNER_REQ)
				|| (currentState == AdState.LANDING_REQ) || (currentState == AdState.INTERSTITIAL_REQ));
	}

	public boolean isInterstitial() {
		// Either slot counts, so this stays true while a browser opened from an interstitial is on
		// screen.
		return (currentState == AdState.INTERSTITIAL_REQ
				|| pendingState == AdState.INTERSTITIAL_REQ
				|| currentState == AdState.INTERSTITIAL_DISP || pendingState == AdState.INTERSTITIAL_DISP);
	}

	public boolean isResized() {
		return (currentState == AdState.RESIZED);
	}

	public boolean isCacheRequesting() {
		return ((currentState == AdState.INTERSTITIAL_CACHE_REQ) || (currentState == AdState.BANNER_CACHE_REQ));
	}

	/**
	 * Utility method for checking if a landing page has been requested, that is, if the SDK's
	 * current state is LANDING_REQ.
	 */
	public boolean isExpandRequested() {
		return (currentState == AdState.LANDING_REQ);
	}

	public boolean isExpandedDisplay() {
		return (currentState == AdState.LANDING_DISP || currentState == AdState.RESIZED);
	}

	public boolean isBrowserDisplay() {
		return (currentState == AdState.BROWSER_DISP);
	}

	public boolean isLandingDisplay() {
		return (currentState == AdState.LANDING_DISP);
	}

	public boolean isReadyToDisplay() {
		return (currentState == AdState.READY_TO_DISPLAY);
	}

	/**
	 * Unlike changeState, these setters change a single slot, with no logging and no locking.
	 */
	public void setCurrentState(AdState currentState) {
		this.currentState = currentState;
	}

	public void setPendingState(AdState pendingState) {
		this.pendingState = pendingState;
	}

	/**
	 * Utility method for changing the current state to {@code state}; the
	 * previous current state becomes the pending state.
	 * 
	 * @param state
	 */
	public synchronized void changeState(AdState state, String tag) {
		if (RfmLogger.isDebugEnabled()) {
			Map<String, String> data = new WeakHashMap<String, String>();
			data.put("desc", currentState + " --> " + state);
			RfmLogger.logWithData(tag, "stateChange", data, 4);
		}
		// Order matters: pending must copy currentState before it is overwritten. For example,
		// BANNER_DISP then changeState(BROWSER_DISP) gives current BROWSER_DISP and pending
		// BANNER_DISP.
		setPendingState(currentState);
		setCurrentState(state);
	}

	protected void changeDownloadState(DownloadState state, String tag) {
		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(tag, "addownloadstate", downloadState + "-->"
					+ state);
		}
		downloadState = state;
	}

	/**
	 * Because this goes through changeState, pending keeps the state that was current before the
	 * reset.
	 */
	protected void reset(String tag) {
		changeState(AdState.INIT, tag);
		changeDownloadState(DownloadState.DOWNLOAD_INIT, tag);
	}

}
