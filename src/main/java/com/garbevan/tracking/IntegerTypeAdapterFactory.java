/*
 * Gson factory that returns an IntegerTypeAdapter for the boxed Integer type.
 */
package com.garbevan.tracking;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

final class IntegerTypeAdapterFactory implements TypeAdapterFactory {
	@Override
	public <T> TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
		// Integer is final, so only Integer itself matches. A primitive int field has raw type
		// int.class and is not matched.
		if (Integer.class.isAssignableFrom(typeToken.getRawType())) {
		    return (TypeAdapter<T>) new IntegerTypeAdapter();
		}

		return null;
	}
}
