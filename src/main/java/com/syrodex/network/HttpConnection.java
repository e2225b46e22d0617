package com.syrodex.network;

import android.util.Pair;

import java.io.IOException;
import java.util.List;

/**
 * One HTTP exchange of the SDK: the parameters go in the query (GET) or the form body (POST).
 */
public interface HttpConnection {

	enum HttpMethod {
		GET, POST
	}

	String execute(String url, HttpMethod method, List<Pair> params, String userAgent) throws IOException;

	void close();
}
