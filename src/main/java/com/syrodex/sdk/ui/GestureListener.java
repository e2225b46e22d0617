/*
 * Receives the single callback fired when a touch gesture is recognised.
 */
package com.syrodex.sdk.ui;

public interface GestureListener 
{
	public void onGesture();
}
