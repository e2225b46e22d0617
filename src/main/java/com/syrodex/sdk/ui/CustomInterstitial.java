package com.syrodex.sdk.ui;

import android.content.Context;

import java.util.Map;

/**
 * Interface defining a custom interstitial.
 *
 */
public interface CustomInterstitial
{
	/**
	 * Method to erase all references to callback and release resources.
	 */
	void destroy();

	/**
	 * Loads the custom ad.
	 */
	void load(Context context, Map<String, String> parameters, InterstitialListener listener);

	/**
	 * Method to show the loaded interstitial
	 */
	boolean show();
}
