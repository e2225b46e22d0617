package com.syrodex.sdk;

/**
 * Adds shown and hidden callbacks on top of AdListener's events.
 */
public interface ExtendedAdListener extends AdListener {

    public void onAdShown(RFMAdView adForThisListener);

    public void onAdHidden(RFMAdView adForThisListener);


}
