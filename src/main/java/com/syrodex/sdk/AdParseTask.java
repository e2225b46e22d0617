/*
 * Parses raw ad response JSON off the main thread with AsyncTask. The parsed list goes back to an
 * AdResponseListener along with the original JSON and the request id the task was built with.
 * doInBackground sets the parsing flag, and deliverResult reports only while it is still set. A
 * cancelRequest before delivery therefore suppresses the callback.
 */
package com.syrodex.sdk;

import android.os.AsyncTask;

import com.syrodex.core.RfmLogger;

import java.util.List;

/**
 * Json parse asynchronous task
 */
public class AdParseTask extends AsyncTask<Object,Void,List<AdResponse>> implements Cancelable{
	
	private String responseJson;
	private AdResponseListener listener;
	private long requestId;
	private Boolean parsing = false;

	public AdParseTask(long requestId,AdResponseListener listener){
		
		this.requestId = requestId;
		this.listener = listener;
	}
	
	@Override
	protected List<AdResponse> doInBackground(Object... params) {
		parsing = true;
		
		List<AdResponse> responses = null;
		
		
		try{
			if (params != null && params.length > 0 
				&& params[0] != null){
				responseJson = params[0].toString(); 
				
				responses = AdResponse.parseAds(responseJson);
			}
			
		} catch (Exception e){
			if (RfmLogger.isVerboseEnabled()){
				e.printStackTrace();
			}else if (RfmLogger.isDebugEnabled()){
				RfmLogger.logDebug("AdParseAsyncTask", "adRequestStatus", "Failed to parse json data ");
			}
		}
		
		// Null when input is missing or parsing throws; the listener still receives that null as
		// the list.
		return responses;
	}

	@Override
	protected void onPostExecute(List<AdResponse> result) {
		deliverResult(result);
	}
	
	protected void deliverResult(List<AdResponse> result){
		
		if (parsing){
		
			try{
				if (listener != null){
					listener.onAdResponse(requestId, responseJson, result, null);
				}
			} catch (Exception e){
				if (RfmLogger.isVerboseEnabled()){
					e.printStackTrace();
				}else if (RfmLogger.isDebugEnabled()){
					RfmLogger.logDebug("AdParseAsyncTask", "adRequestStatus", "Failed to send parsed json data to Ad manager");
				}
			}
			
			listener = null;
			
			parsing = false;
		}
	}
	
	/**
	 * stops the parsing task and drops its listener
	 */
	@Override
	public void cancelRequest(){
		synchronized(parsing){
			parsing = false;
			listener = null;
			responseJson = null;
			
			try{
				if (!isCancelled()){
					// With cancel(false) a running parse is not interrupted, but AsyncTask then
					// calls onCancelled instead of onPostExecute.
					cancel(false);
				}
			} catch (Exception e){
				// exceptions are caught here, since we don't expect any
				// exceptions while canceling tasks
				// thus we log this as an error
				RfmLogger.logError(
                    "AdParseAsyncTask",
                    "error",
                    "Failed to clean up Ad response parsing task");
			}
		}
	}
}
