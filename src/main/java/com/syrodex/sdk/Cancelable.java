package com.syrodex.sdk;

/**
 * For AdRequestTask, cancelRequest means its listener receives no response afterwards.
 */
public interface Cancelable {
	/**
	 * Method to cancel the request.
	 */
	public void cancelRequest();
}
