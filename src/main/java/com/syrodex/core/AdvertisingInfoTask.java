/*
 * Reads the advertising ID and the limit-ad-tracking flag from Google Play services on an
 * AsyncTask and hands them to an AdInfoListener. start builds the task and passes it to
 * TaskRunner. doInBackground runs fetchInfo, which stores the map from getAdvertisingInfo in the
 * info field, and onPostExecute runs deliver, which calls the listener with that map, the context
 * and the tag. deliver and reset share running, callback and info under one lock.
 * getAdvertisingInfo can also be called on its own and falls back to a device ID map when no
 * advertising info is obtained.
 */
package com.syrodex.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AdvertisingInfoTask extends AsyncTask {

	private AdInfoListener callback;
	private Boolean running = false;
	private final Object lock = new Object();
	private Context context = null;
	private String tag = null;
	private HashMap<String, String> info = new HashMap<String, String>();

	@Override
	protected Object doInBackground(Object[] params) {
		// start passes new String[0], so this cast holds on that path; the array is otherwise
		// unused.
		return this.fetchInfo((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// result is always null because fetchInfo returns null; the data delivered is the info
		// field instead.
		this.deliver((String)result);
	}

	public AdvertisingInfoTask(AdInfoListener  callback, Context context, String tag) {
		this.callback = callback;
		this.context = context;
		this.tag = tag;
	}

	protected String fetchInfo(String... urls) {
		running = true;
		// This can be null when the device ID fallback also throws, so listeners may receive a
		// null map.
		info = getAdvertisingInfo(context);
		return null;
	}

	protected void deliver(String result) {
		// Sharing the lock with reset means a reset either clears the callback before this check,
		// which suppresses delivery, or waits until onComplete returns.
		synchronized (lock) {
			running = false;
			if (callback != null)
				callback.onComplete(info, context, tag);
		}
	}
	
	/**
	 * Returns AdvertisingId and LimitedAdTracking ("true" or "false") when Play services gives
	 * info. Otherwise it returns a map holding only DeviceId, or null if the device ID lookup
	 * throws. Each exception from the Play services lookup is logged at error level and treated as
	 * missing info.
	 */
	@SuppressLint("UseValueOf")
	public static HashMap<String, String> getAdvertisingInfo(Context context) {
		AdvertisingIdClient.Info advertisingIdInfo = null;
		HashMap<String, String> advertisingData = null;

		/*
		 * Try to get the Advertising Information - which includes advertising
		 * id and 'Limit Ad Tracking' setting.
		 */
		try {

			// 0 is the Play services success status; any other status leaves advertisingIdInfo
			// null, which leads to the device ID fallback below.
			if(com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0){
				advertisingIdInfo = AdvertisingIdClient
						.getAdvertisingIdInfo(context);
			}else{
				if(RfmLogger.isInfoEnabled())RfmLogger.logInfo("GooglePlayServicesTask","fetchadvertizingInfo","GooglePlayServices is not Available");
			}

		} catch (IOException e) {
			// This and each catch below log the same description with the exception message and
			// leave advertisingIdInfo null.
			if(RfmLogger.isVerboseEnabled())e.printStackTrace();
			
			Map<String, String> data = new WeakHashMap<String, String>();
			
			data.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+ Build.VERSION.SDK_INT);
			data.put("error",e.getMessage());
			
			RfmLogger.logWithData("GooglePlayServicesTask", "error", data, RfmLogger.LOG_ERROR);
		} catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
			if(RfmLogger.isVerboseEnabled())e.printStackTrace();
			
			Map<String, String> data = new WeakHashMap<String, String>();
			
			data.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+ Build.VERSION.SDK_INT);
			data.put("error",e.getMessage());
			
			RfmLogger.logWithData("GooglePlayServicesTask", "error", data, RfmLogger.LOG_ERROR);
		} catch (IllegalStateException e) {
			if(RfmLogger.isVerboseEnabled())e.printStackTrace();
			
			Map<String, String> data = new WeakHashMap<String, String>();
			
			data.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+ Build.VERSION.SDK_INT);
			data.put("error",e.getMessage());
			
			RfmLogger.logWithData("GooglePlayServicesTask", "error", data, RfmLogger.LOG_ERROR);
		}catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
			if(RfmLogger.isVerboseEnabled())e.printStackTrace();
			
			Map<String, String> data = new WeakHashMap<String, String>();
			
			data.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+ Build.VERSION.SDK_INT);
			data.put("error",e.getMessage());
			
			RfmLogger.logWithData("GooglePlayServicesTask", "error", data, RfmLogger.LOG_ERROR);
		}  catch (Exception e) {
			if(RfmLogger.isVerboseEnabled())e.printStackTrace();
			
			Map<String, String> data = new WeakHashMap<String, String>();
			
			data.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+ Build.VERSION.SDK_INT);
			data.put("error",e.getMessage());
			
			RfmLogger.logWithData("GooglePlayServicesTask", "error", data, RfmLogger.LOG_ERROR);
		}

		String advertisingId = "";
		// Example: ID abc with tracking limited gives {AdvertisingId=abc, LimitedAdTracking=true}.
		if (advertisingIdInfo != null) {
			advertisingId = advertisingIdInfo.getId();
			boolean limitAdTracking = advertisingIdInfo
					.isLimitAdTrackingEnabled();

			advertisingData = new HashMap<String, String>();
			advertisingData.put("AdvertisingId", advertisingId);
			advertisingData.put("LimitedAdTracking",
					Boolean.toString(limitAdTracking));

			if (RfmLogger.isInfoEnabled())
				RfmLogger.logWithData("GooglePlayServicesTask", "deviceInfo",
						advertisingData, RfmLogger.LOG_INFO);
		} else {
			// Without advertising info the map holds only DeviceId, which RfmJsBridge.buildScript
			// reports with type udid.
			try {

				HashMap<String, String> deviceData = new HashMap<String, String>();
				String deviceId = AdUtils.getDeviceId(context);
				if (RfmLogger.isInfoEnabled())
					RfmLogger.logInfo("GooglePlayServicesTask", "deviceInfo",
							"Failed to obtain device info from GooglePlayServerice, using device Id"
									+ deviceId);
				deviceData.put("DeviceId",
						deviceId);
				advertisingData = deviceData;

			} catch (Exception e) {
				// On failure advertisingData stays null, so the method returns null.
				if(RfmLogger.isVerboseEnabled())e.printStackTrace();
				
				Map<String, String> data = new WeakHashMap<String, String>();
				
				data.put("desc", "Failed to device Id on device with Andorid version:"+ Build.VERSION.SDK_INT);
				data.put("error",e.getMessage());
				
				RfmLogger.logWithData("GooglePlayServicesTask", "error", data, RfmLogger.LOG_ERROR);
			}
		}
		return advertisingData;
	}

	/**
	 * Detaches the listener so a later deliver calls nothing; info is nulled, but a fetchInfo
	 * still running can assign it again.
	 */
	public void reset() {
		synchronized (lock) {
			running = false;
			callback = null;
			info = null;
		}
	}

	/**
	 * Any exception from TaskRunner.execute is logged and the task is still returned, so the
	 * caller can call reset on it either way.
	 */
	public static AdvertisingInfoTask start(AdInfoListener callback,  Context context, String tag) {
		AdvertisingInfoTask task = new AdvertisingInfoTask(callback, context, tag);

		try {
			TaskRunner.execute(task, new String[0]);
		} catch (Exception e) {
			if(RfmLogger.isVerboseEnabled())e.printStackTrace();
			
			Map<String, String> data = new WeakHashMap<String, String>();
			
			data.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+ Build.VERSION.SDK_INT);
			data.put("error",e.getMessage());
			
			RfmLogger.logWithData("GooglePlayServicesTask", "error", data, RfmLogger.LOG_ERROR);
		}

		return task;
	}
}
