/*
 * Sends one GET request with the given parameters through HttpClient and reports the outcome to a
 * FetchListener. fire encodes the URL and stores the response; on any exception it stores a null
 * response and the exception message instead. It closes the client in finally, then calls onResult
 * with the encoded URL, the response and the error.
 */
package com.syrodex.core;

import android.util.Pair;

import java.util.List;

import com.syrodex.network.HttpClient;
import com.syrodex.network.HttpConnection;

public class FetchUrlTask implements Runnable {

	FetchListener listener = null;
	String url = null;
	HttpClient connection = null;
	String response = null;
	String error = null;
	List<Pair> params;
	
	
	   
    public FetchUrlTask(String url,List<Pair> params, FetchListener listener)
    {
    	this.url = url;		
    	this.params = params;
		this.listener = listener;
    }

    
    @Override
    public void run() {
		this.fire();
	}
    
    protected void fire() {
		if (this.url == null || this.url.length() == 0) {
			if (RfmLogger.isInfoEnabled())
				RfmLogger.logInfo("FetchURLTask",
						"adRequestStatus", "Failed to fire URL, missing URL "
								+ this.url);
		}
		this.connection = null;

		try {
			this.connection = new HttpClient(null);
			this.url= AdUtils.encodeUrl(this.url);
			this.response = this.connection.execute(this.url,
					HttpConnection.HttpMethod.GET, this.params, null);

		} catch (Exception e) {
			e.printStackTrace();
			this.response = null;
			this.error = e.getMessage();
		} finally {
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		}
		
		// The listener is called on the thread that ran run, after the connection is closed.
		if (listener != null) {
			this.listener.onResult(this.url,this.response, this.error);
		}

	}

}
