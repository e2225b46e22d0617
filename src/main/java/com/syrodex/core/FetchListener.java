package com.syrodex.core;

/**
 * Told the outcome of a fetched URL: its response, or the error.
 */
public interface FetchListener {
	void onResult(String url, String response, String error);
}
