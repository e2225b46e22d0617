/*
 * Gets, puts and removes strings in one private preferences file. The file is opened by name on
 * each call, so this class holds no state.
 */
package com.syrodex.core;

import android.content.Context;

/**
 * Strings the SDK keeps across launches, in its own preferences file.
 */
public class PrefsStore {
	private static final String PREFS = "com.syrodex.sdk.cache";

	public static String getString(Context context, String key) {
		// Returns null for a key that was never put or has since been removed.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		// apply updates memory at once and writes to disk in the background.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static void removeString(Context context, String key) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
	}
}
