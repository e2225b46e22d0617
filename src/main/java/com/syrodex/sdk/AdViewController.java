package com.syrodex.sdk;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

/**
 * Contract for a controller that loads an ad into an RFMAdView. onAdLoaded receives both the raw
 * response and the parsed ads.
 */
public interface AdViewController {

	/**
	 * Method for setting up context for this controller
	 * 
	 * @param context
	 */
	void setContext(Context context);

	/**
	 * Method for setting bounds for the view
	 * 
	 * @param bounds
	 */
	void setBounds(Rect bounds);

	/**
	 * Triggered when data is ready
	 */
	void onAdLoaded(String response,List<AdResponse> adResponse);

	/**
	 * Method for identifying if this component is ready
	 */
	boolean isReady();

	/**
	 * Method for starting load operation on this controller.
	 */
	void load();

	RFMAdView getAdView();

}
