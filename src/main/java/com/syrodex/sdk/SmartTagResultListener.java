package com.syrodex.sdk;

/**
 * smarttag is null when the page yielded no content.
 */
public interface SmartTagResultListener {

	/**
	 * 
	 * @param smarttag
	 * @param apiType
	 * @param cType
	 */
	public void onSmartTagResult(String smarttag,String apiType,String cType);
	
	
}
