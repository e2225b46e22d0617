package com.syrodex.sdk.ui;

import android.content.Context;

import java.util.Map;

/**
 * Interface defining a custom banner.
 *
 */
public interface CustomBanner
{
	/**
	 * Method to erase all references to callback and release resources.
	 */
	void destroy();
	
	/**
	 * Loads the custom ad.
	 */
	void load(Context context, Map<String, String> parameters, BannerListener listener);

	/**
	 * Method to show the loaded banner
	 */
	boolean show();
}
