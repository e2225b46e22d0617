package com.garbevan.tracking;

import com.google.b.w;
import com.google.b.x;

/**
 * Supplies IntegerTypeAdapter for Integer types only. Returns null for any other type.
 */
final class IntegerTypeAdapterFactory implements x {
	@Override
	public <T> w<T> a(com.google.b.f gson, com.google.b.c.a_2<T> typeToken) {
		if (Integer.class.isAssignableFrom(typeToken.a())) {
		    return (w<T>) new IntegerTypeAdapter();
		}

		return null;
	}
}
