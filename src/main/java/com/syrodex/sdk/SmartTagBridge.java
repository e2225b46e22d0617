package com.syrodex.sdk;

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
	
}
