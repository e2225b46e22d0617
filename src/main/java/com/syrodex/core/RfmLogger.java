package com.syrodex.core;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Logger class.
 */
public class RfmLogger {
	
	

	public static final int  LOG_NONE = 0;    /* Turn off all logging*/
	public static final int  LOG_ERROR = 1;  /* Turn on error and exception logging only */
	public static final int LOG_WARNING = 2;  /* Turn on warning logging */
	public static final int LOG_INFO = 3;    /* turn on informational logging */
	public static final int LOG_DEBUG = 4;  /* turn on debug logging */
	public static final int LOG_VERBOSE = 5;  /* turn on verbose logging */
	
	/**
	 * With the default LOG_NONE, every check below is false and nothing is written.
	 */
	private static int level = LOG_NONE;
	
	private static final String LOG_TAG = "RFMSDK";
	
	/**
	 * A level enables itself and every lower-numbered level, e.g. LOG_INFO (3) enables error,
	 * warning and info.
	 */
	public static boolean isErrorEnabled() {
		return level >= LOG_ERROR;
	}
	
	public static boolean isInfoEnabled() {
		return level >= LOG_INFO;
	}
		
	public static boolean isDebugEnabled() {
		return level >= LOG_DEBUG;
	}
	
	public static boolean isVerboseEnabled() {
		return level >= LOG_VERBOSE;
	}
	
	public static void logVerbose(String source,String event, String desc) {
		if (isVerboseEnabled()) {
			Log.v(LOG_TAG, formatLog(event,buildDataMap(source,desc)));
		}
	}
	
	public static void logDebug(String source,String event, String desc) {
		if (isDebugEnabled()) {
			Log.d(LOG_TAG, formatLog(event,buildDataMap(source,desc)));
		}
	}
	
	public static void logInfo(String source,String event, String desc) {
		if (isInfoEnabled()) {
			Log.i(LOG_TAG, formatLog(event,buildDataMap(source,desc)));
		}
	}

	public static void logError(String source,String event, String desc) {
		if (isErrorEnabled()) {
			
			
			Log.e(LOG_TAG, formatLog(event,buildDataMap(source,desc)));
			
		}
	}
	
	public static void logWithData(String source,String event, Map<String, String> data,int level) {
		// An entry is written when its level is at or below the current level. writeLog applies
		// the same check again.
		if (level <= RfmLogger.level) {
			writeLog(source,formatLog(event, data),level);
		}
		
	}
	
	
	private static Map<String, String> buildDataMap (String source, String desc){
		Map<String, String> data = new WeakHashMap<String, String>(2);
		
		try {
			data.put("desc", desc);
			data.put("src",source);
		}catch(Exception ignore) {
			
		}
		
		return data;
	}
	
	/**
	 * Builds a JSON-like line. For example, event "error" with {desc=x} gives [RFMLog]
	 * {"event":"error","data":{"desc":"x"}}. Any exception yields an empty string.
	 */
	private static String formatLog(String event, Map<String, String> data) {
		
		StringBuffer log = new StringBuffer();
		
		try {
			
			log.append("[RFMLog] ");
			if (event != null) {
				log.append("{").append("\"event\":").append("\"").append(event).append("\",");
			}
			if (data != null && data.size() > 0) {
				log.append("\"data\":").append("{");
				Iterator<String> iter = data.keySet().iterator();
				int count = 0;
				while (iter.hasNext()) {// write key:value in
					String key = iter.next();
					if (count > 0) {
						log.append(",");
					}
					String val = data.get(key);
					log.append("\"").append(key).append("\":\"")
					.append(val).append("\"");
					count++;
				}
				
				log.append("}}");
			}
		}catch(Exception e) {
			log = new StringBuffer();
		}
		
		return log.toString();
	}
	
	/**
	 * Write a log entry at the specified level.
	 * 
	 * @param source
	 *            the tag used for error, warning and verbose entries
	 * @param entry
	 *            the entry to be logged
	 * @param lvl
	 *            the log level of the entry
	 */
	protected static void writeLog(String source, String entry, int lvl) {
		// write only if we are at an appropriate log level
		if (lvl <= level) {
			try {
				switch (lvl) {
				// An entry at LOG_NONE passes the level check because every level is at least
				// zero, so it is dropped here.
				case LOG_NONE:
					break;
				case LOG_ERROR:
					Log.e(source, entry);
					break;
				case LOG_WARNING:
					Log.w(source, entry);
					break;
				case LOG_INFO:
					Log.i(LOG_TAG, entry);
					break;
				case LOG_DEBUG:
					Log.d(LOG_TAG, entry);
					break;
				case LOG_VERBOSE:
					Log.v(source, entry);
					break;
				// Any level outside 0 to 5 is written as info.
				default:
					Log.i(LOG_TAG, entry);
					break;
				}
			} catch (Exception e) {

				Log.i("RFMLog", "RFM Logger is down, cannot formatLog "
						+ e.toString());
			}

		}
	}

}
