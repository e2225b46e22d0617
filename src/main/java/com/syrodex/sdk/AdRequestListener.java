package com.syrodex.sdk;

import java.util.List;
import java.util.Map;

/***
 * Ad request listener
 */
public interface AdRequestListener {

	/***
	 * Response from the rfm server.
	 * @param webResponse - raw response
	 * @param adResponses - parsed ads
	 * @param metrics
	 * @param id
	 * @param errorMessage
	 */
	public void onAdResponse(String webResponse,List<AdResponse> adResponses, Map<String, String> metrics, long id,String errorMessage);
}
