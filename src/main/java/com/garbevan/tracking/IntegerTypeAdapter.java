/*
 * Gson adapter for boxed Integer values. Reading takes the next JSON number through nextInt, and
 * writing goes through writeInteger.
 */
package com.garbevan.tracking;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;

class IntegerTypeAdapter extends TypeAdapter<Integer> {
	/**
	 * Register this with a GsonBuilder so Gson uses this adapter for Integer values.
	 */
	public static final TypeAdapterFactory INTEGER_FACTORY = new IntegerTypeAdapterFactory();

	public Integer readInteger(com.google.gson.stream.JsonReader reader) throws IOException {
		return reader.nextInt();
	}

	// Zero values are written as null.
	public void writeInteger(com.google.gson.stream.JsonWriter out, Integer value) throws IOException {
		// For example, 7 is written as 7 and 0 is written as null.
		if (value != 0) {
			out.value(value);
		} else {
			out.nullValue();
		}
	}

	@Override
	public void write(com.google.gson.stream.JsonWriter out, Integer value) throws IOException {
		writeInteger(out, value);
	}

	@Override
	public Integer read(com.google.gson.stream.JsonReader reader) throws IOException {
		return readInteger(reader);
	}
}
