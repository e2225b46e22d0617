/*
 * Loads a cached value for a key, given a time-to-live.
 */
package com.syrodex.core;

public interface CacheSource<T> {
	public T load(String key,int ttl); 
}
