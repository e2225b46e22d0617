/*
 * Writes an Android Bundle as a JSON object with one member per key, using the same Gson for each
 * value. Bundles can only be written: read throws UnsupportedOperationException.
 */
package com.garbevan.tracking;

import android.os.Bundle;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;

class BundleTypeAdapter extends TypeAdapter<Bundle> {
	/**
	 * Register this with a GsonBuilder so that Bundle values, nested ones included, are routed to
	 * this adapter.
	 */
	public static final TypeAdapterFactory BUNDLE_FACTORY = new BundleTypeAdapterFactory();

	/**
	 * Kept so each value is written by the Gson that created this adapter, with all of its
	 * registered adapters.
	 */
	private com.google.gson.Gson gson;

	public BundleTypeAdapter(com.google.gson.Gson gson) {
		this.gson = gson;
	}

	public Bundle readBundle(com.google.gson.stream.JsonReader reader) {
		throw new UnsupportedOperationException();
	}

	public void writeBundle(com.google.gson.stream.JsonWriter out, Bundle value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}

		out.beginObject();

		for(String key : value.keySet()) {
			out.name(key);
			Object item = value.get(key);

			if (item == null) {
				out.nullValue();
			} else {

				// The runtime class picks the value's adapter, so a Bundle stored inside a Bundle
				// comes back through BundleTypeAdapterFactory and is written as a nested object.
				Class<?> type = item.getClass();
				gson.toJson(item, type, out);
			}
		}

		out.endObject();
	}

	@Override
	public void write(com.google.gson.stream.JsonWriter out, Bundle value) throws IOException {
		writeBundle(out, value);
	}

	@Override
	public Bundle read(com.google.gson.stream.JsonReader in) {
		return readBundle(in);
	}
}
