/*
 * Marker type passed to custom interstitial adapters; it declares no callbacks.
 */
package com.syrodex.sdk.ui;

public interface InterstitialListener 
{
}
