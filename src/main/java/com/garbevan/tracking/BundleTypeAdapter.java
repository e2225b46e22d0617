package com.garbevan.tracking;

import android.os.Bundle;

import com.google.b.w;
import com.google.b.x;

import java.io.IOException;

/**
 * Writes a Bundle as a JSON object with one member per key. Reading is not supported.
 */
class BundleTypeAdapter extends w<Bundle> {
	public static final x BUNDLE_FACTORY = new BundleTypeAdapterFactory();

	private com.google.b.f gson;

	public BundleTypeAdapter(com.google.b.f gson) {
		this.gson = gson;
	}

	/**
	 * Always throws.
	 */
	public Bundle readBundle(com.google.b.d.a_2 reader) {
		throw new UnsupportedOperationException();
	}

	public void writeBundle(com.google.b.d.c_2 out, Bundle value) throws IOException {
		if (value == null) {
			out.f();
			return;
		}

		out.d();

		for(String key : value.keySet()) {
			out.a(key);
			Object item = value.get(key);

			if (item == null) {
				out.f();
			} else {

				// Each value is delegated to gson with its runtime class. Null values are written
				// as JSON null.
				Class<?> type = item.getClass();
				gson.a(item, type, out);
			}
		}

		out.e();
	}

	@Override
	public void a(com.google.b.d.c_2 out, Bundle value) throws IOException {
		writeBundle(out, value);
	}

	@Override
	public Bundle b(com.google.b.d.a_2 in) {
		return readBundle(in);
	}
}
