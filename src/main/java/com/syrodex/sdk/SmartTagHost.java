package com.syrodex.sdk;

/**
 * Host of a SmartTag bridge
 *
 */
public interface SmartTagHost {

	/**
	 * The content the smart tag's page found (null when none), with its api and content type.
	 */
	void onSmartTagContent(String htmlBody, String api, String cType);
}
