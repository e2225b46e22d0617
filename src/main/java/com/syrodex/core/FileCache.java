package com.syrodex.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

public class FileCache implements CacheSource {
	  private File cacheDir;
	  
	  @Override
	  public Object load(String key,int ttl) {
		  return openEntry(key,ttl);
	  }
	  

	  public FileCache(Context context)
	  {
	    cacheDir = context.getCacheDir();
	    if(RfmLogger.isDebugEnabled())RfmLogger.logDebug("RFMCache","adRequestStatus","Cache directory for SDK "+cacheDir.getAbsolutePath());
	    
	    if(!cacheDir.exists())
	      cacheDir.mkdirs();
	    
	  }

	  /**
	   * Returns null when the file cannot be opened, including when it does not exist. The stream
	   * that showed it opens is closed again; the entry gives the file's path.
	   */
	  public CacheEntry openEntry(String key,int ttl) {
	    CacheEntry cacheEntry = null;
	    try {
	    	
	      // The key is appended to the directory path with no separator, so a key must start with
	      // its own separator to resolve inside the directory.
	      File entryFile = new File(cacheDir.getPath()+key);
	      FileInputStream inputStream = new FileInputStream(entryFile);
	      cacheEntry = new CacheEntry(entryFile.getAbsolutePath(), inputStream,ttl);
	      inputStream.close();
	      

	    } catch (Exception ignore) {
	    	if(RfmLogger.isVerboseEnabled())ignore.printStackTrace();
	    	
	    }
	    
	    return cacheEntry;
	  }

}
