package com.syrodex.sdk.video;

import org.json.JSONObject;

/**
 * The VAST settings of an ad response (config.vast).
 */
public class VastAd {
	private final JSONObject settings;

	private VastAd(JSONObject settings) {
		this.settings = settings;
	}

	public static VastAd fromJson(JSONObject json) {
		return new VastAd(json);
	}
}
