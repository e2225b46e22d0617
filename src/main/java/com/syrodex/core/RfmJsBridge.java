/*
 * Turns command URLs into native calls and builds the JavaScript that answers them. handleUrl
 * parses the URL, takes its path without the leading slash as the command and its query pairs as
 * parameters, and dispatch passes getDeviceInfo to the DeviceInfoListener. buildScript turns a map
 * keyed like the one from AdvertisingInfoTask.getAdvertisingInfo into a javascript: URL that calls
 * rfm_js.sdkBridge.nativeCallComplete, or nativeFireEvent('error', ...) when no ID is present.
 * consoleResponse gives an intercepted request a script body that only logs it.
 */
package com.syrodex.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class RfmJsBridge {

	protected DeviceInfoListener listener;
	
	public interface DeviceInfoListener {
		public boolean onDeviceInfo(HashMap<String, String> args);
	}

	public RfmJsBridge(DeviceInfoListener listener) {
		this.listener = listener;
	}


	public boolean handleUrl(String url) {

		URI uri = null;
		String commandType;

		
		 try {
        	uri = URI.create(url);
        } catch (Exception e3) {

        	Log.e("RFMJSSDKBridge", " Could not create URI object of request URL "
					+ url);
        	e3.printStackTrace();
        }
		
		// Retries with spaces encoded as %20 because URI.create rejects raw spaces; a null url
		// fails both attempts and returns false.
		if (uri == null) {
			try {
				uri = URI.create(url.replace(" ", "%20"));
			} catch (Exception e) {
				e.printStackTrace();
				if(RfmLogger.isErrorEnabled())Log.e("RFMJSSDKBridge",
						" Could not create URI object of encoded request URL "
								+ url);
			}
		}

		if (uri == null) {
			if(RfmLogger.isErrorEnabled())Log.v("RFMJSSDKBridge", "Could not process mraid request Url = "+ url);
			return false;
		}

		commandType = uri.getPath();

		if (commandType != null && commandType.indexOf("/") == 0) {
			commandType = commandType.substring(1);
		}

		HashMap<String, String> queryMap = new HashMap<String, String>();

		if(RfmLogger.isVerboseEnabled())Log.v("RFMJSSDKBridge", "rfmjs command uri:" + url
				+ " commandType = " + commandType);

		// A repeated query name keeps its last value, since each pair overwrites the map entry.
		List<NameValuePair> qparms = URLEncodedUtils.parse(uri, "UTF-8");

		for (NameValuePair p : qparms) {
			queryMap.put(p.getName(), p.getValue());
			if(RfmLogger.isVerboseEnabled())Log.v("RFMJSSDKBridge", "mrd param key:" + p.getName() + ":val:" + p.getValue());
		}

		// A URI with no path, such as an opaque one, gives a null command and returns false
		// without dispatching.
		return commandType != null && dispatch(commandType, queryMap);
	}
	
	@SuppressLint("NewApi")
	private boolean dispatch(String commandtype,
			HashMap<String, String> parameters) {

		boolean result = false;

		// Only getDeviceInfo is handled; any other command is logged and yields false.
		switch (commandtype) {
	
		case "getDeviceInfo":
			// Returns true even with no listener set, and the listener's own boolean result is
			// ignored.
			if(listener != null)listener.onDeviceInfo(parameters);
			result = true;
			break;

			
		default:
			if(RfmLogger.isErrorEnabled())Log.e("RFMJSSDKBridge", "cannot process rfmjs command:"
					+ commandtype);
		}
		return result;

	}


	/**
	 * AdvertisingId takes priority over DeviceId. limittrack stays empty unless LimitedAdTracking
	 * is present.
	 */
	public String buildScript(HashMap<String, String> args,String error) {
		String type = "";
		String id = "";
		String limittrack ="";
		
		if (args != null) {
				if (args.containsKey("AdvertisingId")) {
					type = "gaid";
					id = args.get("AdvertisingId");	
				}else if( args.containsKey("DeviceId")) {
					type = "udid";
					id = args.get("DeviceId");	
				}
				
				
				if (args.containsKey("LimitedAdTracking")) {
					limittrack = args.get("LimitedAdTracking");	
				}
		}
		

		StringBuilder script = new StringBuilder();
		
		// Example: {AdvertisingId=a'b, LimitedAdTracking=false} gives
		// nativeCallComplete(eval({id:'a\'b',type:'gaid',limittrack:'false'})). A missing or empty
		// ID goes to the error branch.
		if(id != null && id.length() > 0) {
			
			script.append("javascript:if(rfm_js.sdkBridge){")
			.append("rfm_js.sdkBridge.nativeCallComplete(eval(")
			.append("{")
			.append("id:'")
			.append(escapeJs(id))
			.append("',")
			.append("type:'")
			.append(type)
			.append("',")
			.append("limittrack:'")
			.append(limittrack)
			.append("'}))")
			.append(");")
			.append("}");
			
		}else {
			
			// This default text is used when the caller gives no error.
			if(error == null || error.length() == 0){
				error = "Device Information not available";
			}
			
			script.append("javascript:if(rfm_js.sdkBridge){")
			.append("rfm_js.sdkBridge.nativeFireEvent('error',")
			.append("'")
			.append(escapeJs(error))
			.append("'")
			.append(")")
			.append(";")
			.append("}");
			
		}
		
		
		return script.toString();
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	
	/**
	 * The stream is built from UTF-8 bytes, and null is returned only if that encoding is reported
	 * as unsupported.
	 */
	public static WebResourceResponse consoleResponse(String url) {
		WebResourceResponse response = null;
		try {
			InputStream inputStream = new ByteArrayInputStream(
					new String("console.log('intercepted rfm js url," + escapeJs(url) + "')")
							.getBytes("UTF-8"));

			response = createResponse(inputStream);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}


	@TargetApi(11)
	public static WebResourceResponse createResponse(InputStream inputStream) {
		// The MIME type is text/css with UTF-8 encoding, whatever stream is passed in.
		return new WebResourceResponse("text/css", "UTF-8", inputStream);
	}


}
