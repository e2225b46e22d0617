/*
 * Marker type passed to custom banner adapters; it declares no callbacks.
 */
package com.syrodex.sdk.ui;

public interface BannerListener 
{	
}
