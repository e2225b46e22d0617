package com.syrodex.sdk;

import java.util.Map;

/**
 * 
 * Result callbacks
 *
 */
public class Callbacks {
	
	/**
	 * The string overload gets a single payload; the map overload gets named values.
	 */
	public interface ResultListener {
		
		/**
		 * success : payload:String
		 */
		public void onResult(String result);
		
		/**
		 * @param result result values
		 */
		public void onResult(Map<String, String> result);
		
		
	}
	

}
