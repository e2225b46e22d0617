/*
 * Declares the callbacks an ad view's owner receives for load, failure, request, display and
 * dismissal. ViewEvent names the full-screen, resized and cache-availability transitions that are
 * passed through onAdEvent.
 */
package com.syrodex.sdk;

/**
 * contains callbacks for events
 *
 */
public interface AdListener {

    /**
     * events for specific ad
     *
     */
    public enum ViewEvent {

        FULL_SCREEN_AD_WILL_DISPLAY,
        FULL_SCREEN_AD_DISPLAYED,
        FULL_SCREEN_AD_WILL_DISMISS,
        FULL_SCREEN_AD_DISMISSED,

        RESIZED_AD_DISPLAYED,
        RESIZED_AD_DISMISSED,
        RESIZED_AD_FAILED,

        AD_DISMISSED,
        AD_AVAILABLE_FROMCACHE,
        AD_NOTAVAILABLE

    }

    ;

    public void onAdLoaded(RFMAdView adView);

    public void onAdEvent(RFMAdView adView, ViewEvent event);

    public void onAdFailed(RFMAdView adView,
                           String errorMessage);

    public void onAdRequested(RFMAdView adView, String request, boolean accepted);

    public void onAdFailed(RFMAdView adView);

    public void onAdDisplayed(RFMAdView adView);

}
