/*
 * Turns the ad server's JSON reply into a list of AdResponse objects, one for each element of the
 * ads array. parseAds requires the top-level status to be ok. It reads the optional config
 * (forensics, vast) and rfmFl values once and copies them into each ad. Per-ad fields fall back to
 * defaults when missing. What an ad holds depends on its own status and on the ad type
 * BaseMediator currently reports. The getters expose the result to callers.
 */
package com.syrodex.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.ui.BaseMediator;
import com.syrodex.sdk.video.VastAd;

public class AdResponse {

	/**
	 * Holds the creativeCode text, or for a mediated ad a synthesized siteid object.
	 */
	private StringBuffer creative = null;
	private String api = null;
	private String adType = null;
	private String customTrackingUrl = null;
	private String dataFormat = null;
	private String trackingUrl = null;
	private String failureTrackingUrl = null;
	private String clickUrl = null;
	private String contentType = null;
	private String type = null;
	private String status = null;
	private String note = null;
	private String tag = null;
	private String forensicsServer = null;
	private boolean forensicsEnabled = false;
	private boolean forensicsAb = false;
	private String rfmFlKey = null;
	private String rfmFlVal = null;
	/**
	 * Both timeouts are in milliseconds. timeout is kept within 0 to 30000 with 10000 as the
	 * fallback; responseTimeout must be non-negative with 30000 as the fallback.
	 */
	private long timeout;
	private long responseTimeout;
	private MediationPartnerInfo mediationInfo;
	private VastAd vastAd;

	public AdResponse() {
	}

	public StringBuffer getCreative() {
		return creative;
	}

	public void setCreative(StringBuffer creative) {
		this.creative = creative;
	}

	public MediationPartnerInfo getMediationInfo() {
		return mediationInfo;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	/**
	 * Returns the type field that parseAds chooses (html, json, link or the server's value).
	 */
	public String getAdType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public String getFailureTrackingUrl() {
		return failureTrackingUrl;
	}

	public String getStatus() {
		return status;
	}

	public String getForensicsServer() {
		return forensicsServer;
	}

	public boolean isForensicsEnabled() {
		return forensicsEnabled;
	}

	public boolean isForensicsAb() {
		return forensicsAb;
	}

	public String getRfmFlKey() {
		return rfmFlKey;
	}

	public String getRfmFlVal() {
		return rfmFlVal;
	}
	
	public long getTimeout(){
		return timeout;
	}
	
	public long getResponseTimeout(){
		return responseTimeout;
	}

	/**
	 * Parses the server's JSON response into a list of ads.
	 */
	protected static List<AdResponse> parseAds(String adResponse) {
		// An empty list is returned for null input, a non-ok status, a missing or empty ads array,
		// or a parse error before any ad is added.
		List<AdResponse> responses = new ArrayList<AdResponse>(0);
		if(adResponse !=null){
			try {
				JSONObject response = new JSONObject(adResponse);
	
				String status = response.getString("status");
				if (status == null || !"ok".equalsIgnoreCase(status)) {
					if (RfmLogger.isDebugEnabled()) {
						RfmLogger.logDebug("AdResponse","adRequestStatus","Failed to fetch Ad response with status =" + status);
					}
					return responses;
				}
				
				String rfmFlKey = null;
				String rfmFlVal = null;
				VastAd vastAd = null;
				String forensicsServer = null, forensicsEnabled = null, forensicsAb = null;

				if (response.has("config")) {
					JSONObject configJson = response.getJSONObject("config");
					if (configJson.has("forensicsServer")) {
						forensicsServer = configJson.getString("forensicsServer");
					}

					if (configJson.has("forensicsEnabled")) {
						forensicsEnabled = configJson.getString("forensicsEnabled");
					}

					if (configJson.has("forensicsAB")) {
						forensicsAb = configJson.getString("forensicsAB");
					}

					if (configJson.has("vast")) {
						vastAd = VastAd.fromJson(configJson.getJSONObject("vast"));
					}
				}

				if(response.has("rfmFl")){
					JSONObject rfmFlJson = response.getJSONObject("rfmFl");
					if (rfmFlJson.has("rfmFlKey")) {
						rfmFlKey = rfmFlJson.getString("rfmFlKey");
					}
					if (rfmFlJson.has("rfmFlVal")) {
						rfmFlVal = rfmFlJson.getString("rfmFlVal");
					}
				}
				
				// Parse ads
				JSONArray adsArray = response.getJSONArray("ads");
				// getJSONArray throws when ads is missing, which ends in the outer catch; an empty
				// array just returns the empty list.
				if (adsArray != null && adsArray.length() > 0) {

					if (RfmLogger.isVerboseEnabled()) {
						RfmLogger.logVerbose("AdResponse", "adRequestStatus", "Server responded with  " + adsArray.length()+ " ads");
					}

					for (int i = 0; i < adsArray.length(); i++) {
						AdResponse ad = new AdResponse();
						JSONObject adObj = adsArray.getJSONObject(i);
						// status and creativeCode are required for each ad. If either is missing,
						// parsing jumps to the outer catch and later ads are skipped.
						String adStatus = adObj.getString("status");
						
						String cc = adObj.getString("creativeCode");
						// dataFormat is read from the top-level object, so every ad shares it; it
						// defaults to full.
						String dataFormat ="full";
						if(response.has("dataFormat")){
							dataFormat = response.getString("dataFormat");
						}
						ad.dataFormat = dataFormat;

						String api = null;
						// api defaults to rfm when creativeApi is missing or empty.
						try {
							api = adObj.getString("creativeApi");
							if (api == null || api.length() == 0) {
								api = "rfm"; // default
							}
						} catch (JSONException e) {
							api = "rfm";
						}

						String contenttype = null;
						try {
							
							// contentType defaults to html when missing or empty, and becomes
							// image if reading it throws.
							if(adObj.has("contentType")){
								contenttype = adObj.getString("contentType");
							}
							if (contenttype == null || contenttype.length() == 0) {
								contenttype = "html"; // default
							}
						} catch (JSONException e) {
							contenttype = "image";
							if (RfmLogger.isErrorEnabled()) {
								Map<String, String> data = new WeakHashMap<String, String>();
								data.put("error", e.toString());
								data.put("type", "adload");
								RfmLogger.logWithData("AdResponse", "error", data, 1);
							}
						}
						ad.contentType = contenttype;

						String type = null;
						// A missing type key goes to the catch as html, so an adm ad without a
						// type stays html rather than json.
						try {
							type = adObj.getString("type");
							if (type == null || type.length() == 0) {
								type = "html"; // default
							}
							if (api.equalsIgnoreCase("adm"))
								type = "json";
						} catch (JSONException e1) {
							type = "html";
						}

						// Tracking and click URLs are optional and stay empty strings when absent.
						String trackingUrl = "";
						try {
							trackingUrl = adObj.getString("trackingURL");
						} catch (JSONException e) {
						}
						
						String failureTrackingUrl = "";
						try {
							failureTrackingUrl = adObj.getString("failureTrackingURL");
						} catch (JSONException e) {
						}

						String customTrackingUrl = "";
						try {
							customTrackingUrl = adObj.getString("customTrackingURL");
						} catch (JSONException e) {
						}

						String clickUrl = "";
						try {
							// Without a clickURL key getString throws and the override is skipped,
							// so sjs alone changes nothing. When clickURL is present but empty,
							// sjs still switches the ad to cache and link.
							clickUrl = adObj.getString("clickURL");
							// A click URL or the sjs data format switches to the cache api
							// with the link type.
							if ((clickUrl != null && clickUrl.length() > 0) || dataFormat.equalsIgnoreCase("sjs")) {
								api = "cache";
								type = "link";
							}
						} catch (JSONException e) {
						}

						// Only ads whose own status is ok get a creative, URLs and settings.
						// Others are still added below, holding only dataFormat and contentType
						// and a null status.
						if ("ok".equalsIgnoreCase(status) && "ok".equalsIgnoreCase(adStatus)) {
							ad.status = adStatus;
							// Mediation
							if (!"none".equalsIgnoreCase(BaseMediator.getCurrentAdType())) {
								// When BaseMediator reports a current ad type other than none, the
								// ad gets content type json and that type as its api. Its creative
								// becomes {siteid:<previous ad type>} without quotes, and type,
								// failure tracking URL and vastAd stay unset.
								ad.contentType = "json";
								ad.api = BaseMediator.getCurrentAdType();
								ad.creative = new StringBuffer("{").append("siteid").append(":").append(BaseMediator.getPreviousAdType()).append("}");
								ad.clickUrl = clickUrl;
								ad.customTrackingUrl = customTrackingUrl;
								ad.trackingUrl = trackingUrl;
							} else {
								ad.api = api;
								ad.creative = new StringBuffer(cc);
								ad.clickUrl = clickUrl;
								ad.customTrackingUrl = customTrackingUrl;
								ad.trackingUrl = trackingUrl;
								ad.failureTrackingUrl = failureTrackingUrl;
								ad.type = type;
								ad.vastAd = vastAd;
								// If api="mp", the creative holds the mediation partner info
								if (api != null && api.equalsIgnoreCase("mp")) {
									// A creativeCode that is not valid JSON leaves mpJson null, so
									// mediationInfo stays null and only a verbose log notes it.
									JSONObject	mpJson = null; 
									try {
										mpJson = new JSONObject(cc);
									} catch (JSONException e3) {
										if (RfmLogger.isVerboseEnabled()) {
											e3.printStackTrace();
										}
									}catch (Exception exp){
										if (RfmLogger.isVerboseEnabled()) {
											exp.printStackTrace();
										}
									}
									if (mpJson != null) {
										ad.mediationInfo = MediationPartnerInfo.fromJson(mpJson);
									} else if (RfmLogger.isVerboseEnabled()) {
										RfmLogger.logVerbose("AdResponse", "adRequestStatus", "Failed to parse mediation info from ad response ");
									}
								}
							}

							// Each flag becomes true only for the exact lowercase string true.
							// Missing or empty config values keep the defaults of null server and
							// false flags.
							if (forensicsServer != null && !TextUtils.isEmpty(forensicsServer)) {
								ad.forensicsServer = forensicsServer;
							}

							if (forensicsEnabled != null && !TextUtils.isEmpty(forensicsEnabled)) {
								ad.forensicsEnabled = forensicsEnabled.equals("true") ;
							}

							if (forensicsAb != null && !TextUtils.isEmpty(forensicsAb)) {
								ad.forensicsAb = forensicsAb.equals("true");
							}

							// isNull is true for a missing key as well as JSON null. Example: -5
							// becomes 30000, 45000 is kept, and a non-numeric value becomes 30000.
							try {
								if(adObj.isNull("responseTimeout")){
									ad.responseTimeout = 30 * 1000; //30s by default.
								}else {
									ad.responseTimeout = adObj.getLong("responseTimeout");
									if(ad.responseTimeout < 0) { //Response time can not be negative
										ad.responseTimeout = 30 * 1000; //30s by default.
									}
								}
							} catch (JSONException e) {
								ad.responseTimeout = 30 * 1000; //30s by default.
							}

							// Example: 20000 is kept, 45000 or -1 becomes 10000, and a missing
							// value also ends at 10000.
							try {
								if(adObj.isNull("timeout")){
									// Fails on a missing value, which leaves the default below.
									ad.timeout = adObj.getLong("timeout");
								}else {
									ad.timeout = adObj.getLong("timeout");
									if(ad.timeout < 0 || ad.timeout > 30 * 1000) { //Timeout should not be negative or above 30s.
										ad.timeout = 10 * 1000; //10s by default.
									}
								}
							} catch (JSONException e) {
								ad.timeout = 10 * 1000; //10s by default.
							}

							// The rfmFl pair is copied only when its values are non-empty;
							// otherwise the fields stay null.
							if (rfmFlKey != null && !TextUtils.isEmpty(rfmFlKey)) {
								ad.rfmFlKey = rfmFlKey;
							}
							if (rfmFlVal != null && !TextUtils.isEmpty(rfmFlVal)) {
								ad.rfmFlVal = rfmFlVal;
							}
						}

						if (RfmLogger.isVerboseEnabled()) {
							Map<String, String> data = new WeakHashMap<String, String>();
							data.put("contenttype", type);
							data.put("api", api);
							data.put("adtracking", trackingUrl);
							data.put("adCustomTrackingURL", customTrackingUrl);
							data.put("adclickthroughurl", clickUrl);

							data.put("type", "adload");
							RfmLogger.logWithData("AdResponse", "adRequestStatus", data, 5);
						}

						if( ad != null){
							responses.add(ad);
						}
					}
				}
			} catch (JSONException e) {
				if (RfmLogger.isErrorEnabled()) {
					Map<String, String> data = new WeakHashMap<String, String>();
					data.put("error", e.toString());
					data.put("desc", "Failed to parse ad response");
					data.put("type", "adload");
					RfmLogger.logWithData("AdResponse", "error", data, 1);
				}
				if (RfmLogger.isVerboseEnabled()) {
					e.printStackTrace();
				}
			}
		}
		return responses;
	}

}
