package com.garbevan.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-instance uid that the last registration returned, kept across launches.
 */
class TrackingInfo {
	private static final String PREFS = "com.garbevan.tracking.info";
	private static final String KEY_AIU = "aiu";

	private final String appInstanceUid;

	private TrackingInfo(String appInstanceUid) {
		this.appInstanceUid = appInstanceUid;
	}

	/**
	 * Returns null when no registration has been kept yet.
	 */
	static TrackingInfo load(Context context) {
		String aiu = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_AIU, null);
		return aiu != null ? new TrackingInfo(aiu) : null;
	}

	static void save(Context context, String appInstanceUid) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_AIU, appInstanceUid).apply();
	}

	String getAppInstanceUid() {
		return appInstanceUid;
	}
}
