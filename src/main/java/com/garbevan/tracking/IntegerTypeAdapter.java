package com.garbevan.tracking;

import com.google.b.w;
import com.google.b.x;

import java.io.IOException;

/**
 * Integer adapter that never writes zero as a number.
 */
class IntegerTypeAdapter extends w<Integer> {
	public static final x INTEGER_FACTORY = new IntegerTypeAdapterFactory();

	public Integer readInteger(com.google.b.d.a_2 reader) {
		return reader.m();
	}

	// Zero values are written as null.
	public void writeInteger(com.google.b.d.c_2 out, Integer value) throws IOException {
		// The value must be non-null, because unboxing a null Integer throws NullPointerException.
		if (value != 0) {
			out.a(value);
		} else {
			out.f();
		}
	}

	@Override
	public void a(com.google.b.d.c_2 out, Integer value) throws IOException {
		writeInteger(out, value);
	}

	@Override
	public Integer b(com.google.b.d.a_2 reader) {
		return readInteger(reader);
	}
}
