package com.garbevan.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, once per install, that the app has been launched.
 */
class InstallationMarker {
	private final SharedPreferences prefs;

	InstallationMarker(Context context) {
		prefs = context.getSharedPreferences("com.garbevan.tracking.install", Context.MODE_PRIVATE);
	}

	boolean isFirstLaunch() {
		return !prefs.getBoolean("launched", false);
	}

	void markLaunched() {
		prefs.edit().putBoolean("launched", true).commit();
	}
}
