package com.syrodex.sdk;

/**
 * Adds will-hide and hidden callbacks on top of AdListener's events.
 */
public interface ExtendedAdListener extends AdListener {

    public void onAdWillHide(RFMAdView adForThisListener);

    public void onAdHidden(RFMAdView adForThisListener);


}
