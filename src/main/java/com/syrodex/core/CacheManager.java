package com.syrodex.core;

import android.app.Activity;
import android.content.Context;

import com.syrodex.icons.CacheGuard;
import com.syrodex.icons.LruCache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Manager for caching.
 */
public class CacheManager {
	/**
	 * Lazily created singleton. Only the first context is used, and later calls ignore their
	 * context argument.
	 */
	private static volatile CacheManager instance = null;

	  // An in-memory cache of recently accessed entries.
	  private LruCache<String,CacheEntry> memoryCache;
	  private LinkedHashMap<String,String> stringCache;
	 
	  private long size = 0;
	  private long maxSize = 1000000;
	  private CacheSource source;
	  
	  private Map<FetchListener,String> listenerKeys;

	  private CacheManager(Context context){
		  memoryCache 	=  new LruCache<String,CacheEntry>(20);
		  // 20 is only an initial capacity. Strings are never evicted, only removed by
		  // removeString.
		  stringCache	= new LinkedHashMap<String, String>(20);
		  source =  new FileCache(context);   
		  // Weak keys let listeners be collected. The wrapper serialises access from several
		  // threads.
		  listenerKeys =	Collections.synchronizedMap(new WeakHashMap());
	  }
	  
	  public static CacheManager getInstance(Context context) {
		  if(instance == null) {
		     // Checks again under the lock so that concurrent first calls create only one
		     // instance.
		     synchronized(CacheGuard.class) {
		       if(instance == null) instance = new CacheManager(context);
		     }
		   }
		  return instance;
		}
	  

	
	/**
	 * Fetch the entry for the specified key. The entry is loaded from the cache
	 * source only when the key has no entry in the in-memory cache; otherwise
	 * null is returned.
	 * @param key the key for which to fetch the cached value
	 * @param ttl the time to live passed on to the cache source
	 * @return the loaded entry or null if not found
	 */
	  public CacheEntry getEntry(String key, int ttl) {
		  CacheEntry response = null;
	    try {

	      if (!memoryCache.containsKey(key)) {
	      }

	      // Load from the cache source when the key is not held in memory
	      if (memoryCache.get(key) == null && source != null) {
	        	// The loaded entry is not stored in memoryCache, so a later call loads it again.
	        	response = (CacheEntry)source.load(key,ttl);
	      }

	    } catch (NullPointerException ignore) {
	      if(RfmLogger.isVerboseEnabled())ignore.printStackTrace();
	    } 

	    // return the cached object
	    return response;
	  }
	
	  
	/**
	 * Fetch the string stored with the specified key, first from memory and
	 * otherwise from the preferences.
	 * @param activity the activity to use to obtain the preferences
	 * @param key the key for which to fetch the cached value
	 * @return the cached string or null if not found
	 */
	  public String getString(Activity activity,String key) {
		  String response = null;
		    try {

		      if (!stringCache.containsKey(key)) {
		       
		      }

		      response = stringCache.get(key);

		      // Fall back to the preferences
		      if (response == null) {
		        	  // A value read from the preferences is not copied into stringCache, so every
		        	  // miss reads the preferences again.
		        	  response = PrefsStore.getString(activity, key);
		      }

		    } catch (Exception ignore) {
		      if(RfmLogger.isVerboseEnabled())ignore.printStackTrace();
		    } 

		    // return the cached string
		    return response;
		  }
	
	/**
	*
	* @param activity the activity to use to obtain the preferences
	* @param key the preference key with which to associate the specified value
	* @param value the value to be stored as a preference 
	* @return true if the preference was succesfully stored otherwise false
	*/
	public boolean putString(Activity activity, String key, String value) {
		boolean response = false;
		if (key != null) {
			try {
				// Memory is updated before the preference write. If that write throws, memory
				// keeps the new value while false is returned.
				stringCache.put(key, value);
				PrefsStore.putString(activity, key, value);
				response = true;
			} catch (Throwable ignore) {
				if(RfmLogger.isVerboseEnabled())ignore.printStackTrace();
			}
		}
		return response;
	}
	
	public boolean removeString(Activity activity, String key) {
		boolean response = false;
		if (key != null) {
			try {
				// Memory is cleared before the preferences. If the preference removal throws,
				// false is returned even though the memory copy is gone.
				stringCache.remove(key);
				PrefsStore.removeString(activity, key);
				response = true;
			} catch (Throwable ignore) {
				if(RfmLogger.isVerboseEnabled())ignore.printStackTrace();
			}
		}
		return response;
	}
	
}
