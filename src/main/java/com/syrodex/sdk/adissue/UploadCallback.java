/*
 * Receives an upload's completion and its success flag with result text.
 */
package com.syrodex.sdk.adissue;

public interface UploadCallback 
{
	void onComplete();
	void onResult(boolean success, String result);
}
