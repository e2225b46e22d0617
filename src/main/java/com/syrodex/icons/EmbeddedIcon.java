package com.syrodex.icons;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The SDK's icons, embedded with its classes: plain placeholders, one solid round shape each in a
 * colour of its own (close: dark grey, error: red, success: green).
 */
public enum EmbeddedIcon {
	CLOSE_INDICATOR, ERROR, SUCCESS;

	public Drawable toDrawable(Context context) {
		InputStream in = EmbeddedIcon.class.getResourceAsStream(name().toLowerCase(Locale.US) + ".png");
		try {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
