/*
 * Callback that receives a string map with the context and tag.
 */
package com.syrodex.core;

import android.content.Context;

import java.util.HashMap;

public interface AdInfoListener {

	public void onComplete(HashMap<String, String> info, Context context,
			String tag);
}
