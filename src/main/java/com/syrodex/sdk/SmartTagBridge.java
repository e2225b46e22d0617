package com.syrodex.sdk;

import android.webkit.JavascriptInterface;

import com.syrodex.core.RfmLogger;

public class SmartTagBridge {



	/**
	 * Hosting handler
	 */
	private SmartTagHost host = null;

	
	/**
	 * 
	 * @param card
	 */
	public SmartTagBridge (SmartTagHost card) {
		// SmartTagHandler passes itself here as the host.
		this.host = card;
	}

	@JavascriptInterface
	public void logMessage(String message) {
		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose("SmartTagBridge", "smarttag", message);
		}
	}

	/**
	 * Called by the script the handler injects, with what the page holds.
	 */
	@JavascriptInterface
	public void getSmartTagContent(String body, String api, String cType) {
		host.onSmartTagContent(body, api, cType);
	}
	
}
