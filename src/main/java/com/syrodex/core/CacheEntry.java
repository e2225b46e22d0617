/*
 * Holds a cached file's path with a stream and time-to-live; only the path is exposed.
 */
package com.syrodex.core;

import java.io.InputStream;

public class CacheEntry {
	  private String path;
	  private InputStream stream;
	  private int ttl;
	  public CacheEntry(String path, InputStream stream,int ttl){
	    this.path = path;
	    this.stream = stream;
	    
	    this.ttl = ttl;
	  }
	
	public String getPath(){
		return path;
	}
	
}
