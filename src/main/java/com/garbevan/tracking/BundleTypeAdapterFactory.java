/*
 * Gson factory that supplies a BundleTypeAdapter, built with the asking Gson, for Bundle and any
 * subclass of it.
 */
package com.garbevan.tracking;

import android.os.Bundle;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

final class BundleTypeAdapterFactory implements TypeAdapterFactory {
	@Override
	public <T> TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
		if (Bundle.class.isAssignableFrom(typeToken.getRawType())) {
		    return (TypeAdapter<T>) new BundleTypeAdapter(gson);
		}

		// Null tells Gson this factory does not handle the type, so Gson moves on to its other
		// factories.
		return null;
	}
}
