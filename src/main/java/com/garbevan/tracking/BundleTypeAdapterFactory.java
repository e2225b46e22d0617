package com.garbevan.tracking;

import android.os.Bundle;

import com.google.b.w;
import com.google.b.x;

/**
 * Used for Bundle and its subclasses. Returns null for any other type.
 */
final class BundleTypeAdapterFactory implements x {
	@Override
	public <T> w<T> a(com.google.b.f gson, com.google.b.c.a_2<T> typeToken) {
		if (Bundle.class.isAssignableFrom(typeToken.a())) {
		    return (w<T>) new BundleTypeAdapter(gson);
		}

		return null;
	}
}
