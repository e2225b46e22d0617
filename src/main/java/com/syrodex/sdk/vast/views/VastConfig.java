package com.syrodex.sdk.vast.views;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the SDK's video player takes, as sent in a VAST request: delivery, MIME types, protocols.
 */
public class VastConfig {
	public static Map<String, String> deliveryMethods = new LinkedHashMap<String, String>();
	public static Map<String, String> mimeTypes = new LinkedHashMap<String, String>();
	public static Map<String, String> protocols = new LinkedHashMap<String, String>();

	static {
		deliveryMethods.put("progressive", "progressive");
		mimeTypes.put("mp4", "video/mp4");
		mimeTypes.put("3gp", "video/3gpp");
		protocols.put("http", "http");
	}
}
