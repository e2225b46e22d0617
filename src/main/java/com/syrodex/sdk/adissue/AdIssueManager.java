/*
 * Gathers details about a flagged ad into one AdIssueReport and passes it to AdIssueReporter for
 * upload. fillReport copies request and response details: app id, creative id, device id and fixed
 * platform fields. recordEvent and addCreativeDetail append latency, creative and event entries,
 * and captureSnapshot stores a screenshot chosen by the ad's display state. send completes the
 * report with a total latency, a tracker id and a default event, then starts the upload. reset
 * clears both the report and the stored snapshots before the next ad. fillReport should run before
 * send, because the tracker id is built from the device id.
 */
package com.syrodex.sdk.adissue;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import com.syrodex.core.AdUtils;
import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.AdRequest;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdStateMachine.StateQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdIssueManager {

	private Context context;
	private AdIssueReport report;
	private AdIssueReporter reporter;
	private final String logTag = "AdIssueManager";

	/**
	 * Each value selects, in recordEvent, which report field or list receives the given value.
	 */
	public enum EventType {
		RFM_SDK_REQ, REVV_RESP, RFM_SERVER_LATENCY, CREATIVE_LATENCY, SMARTTAG_LATENCY, SMARTTAG_CREATIVE_CODE,
		RFM_CREATIVE_CODE, USER_REPORTED_EVENT, AUTO_REPORTED_EVENT
	};

	public AdIssueManager(Context context, UploadCallback callback) {
		this.context = context;
		this.report = new AdIssueReport();
		this.reporter = new AdIssueReporter(context, callback);
	}

	/**
	 * Device type is always "4", and the report time is the current epoch time in milliseconds
	 * written as a string.
	 */
	public void fillReport(AdRequest rfmAdReq, AdResponse rfmAdRes) {
		// app id
		report.setRfmAppId(rfmAdReq.getAppId());
		
		// creative id
		String creativeId = parseCreativeId(rfmAdRes);
		report.setRevvCrId(creativeId);

		// udid used for revv call
		final String deviceId = findUdid(rfmAdReq);
		report.setDeviceId(deviceId);
		report.setDeviceType("4");
		report.setReportTime(Long.toString(System.currentTimeMillis()));
		report.setOs("Android");
		report.setOsver(AdIssueReport.osRelease);
	}

	/**
	 * The request and response types overwrite a single field, and the latency and creative types
	 * append a {typ, val} entry. The two event types write into the one event object, so a later
	 * event replaces an earlier one.
	 */
	public void recordEvent(EventType eType, String val) {

		Map<String, String> data;
		switch (eType) {
		case RFM_SDK_REQ:
			report.setRfmSdkReq(val);
			break;
		case REVV_RESP:
			report.setRevvResp(val);
			break;
		case RFM_SERVER_LATENCY:
			data = new HashMap<String, String>();
			data.put("typ", "rfmServer");
			data.put("val", val);
			report.addLatency(data);
			break;
		case CREATIVE_LATENCY:
			data = new HashMap<String, String>();
			data.put("typ", "creative");
			data.put("val", val);
			report.addLatency(data);
			break;
		case SMARTTAG_LATENCY:
			data = new HashMap<String, String>();
			data.put("typ", "smartTag");
			data.put("val", val);
			report.addLatency(data);
			break;
		case SMARTTAG_CREATIVE_CODE:
			data = new HashMap<String, String>();
			data.put("typ", "smartTag");
			data.put("val", val);
			report.addCreative(data);
			break;
		case RFM_CREATIVE_CODE:
			data = new HashMap<String, String>();
			data.put("typ", "rfm");
			data.put("val", val);
			report.addCreative(data);
			break;
		case USER_REPORTED_EVENT:
			data = new HashMap<String, String>();
			data.put("eventTyp", "AQ Issue");
			data.put("eventSubTyp", "User Reported");
			// user defined comments
			if(val == null) val = "";
			data.put("comments", val);
			report.addEvent(data);
			break;
		case AUTO_REPORTED_EVENT:
			data = new HashMap<String, String>();
			data.put("eventTyp", "AQ Issue");
			data.put("eventSubTyp", "Auto Redirect");
			// reason for ad issue
			if(val == null) val = "";
			data.put("comments", val);
			report.addEvent(data);
			break;
		default:
			break;
		}
	}

	public String getRequest() {
		return report.getRfmSdkReq();
	}

	public void setServerName(String name) {
		this.reporter.setServerName(name);
	}

	/**
	 * @param typ
	 *            creative type
	 * @param value
	 *            creative value
	 */
	public void addCreativeDetail(String typ, String value) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("typ", typ);
		data.put("val", value);
		report.addCreative(data);
	}

	/**
	 * An interstitial is saved from root as interstitial.png, and a banner from root as
	 * banner.png. A landing page or browser is saved from the whole activity window as
	 * fullscreen.png, which requires context to be an Activity. In every other case root is saved
	 * as banner.png. AdIssueUtil uses these names to choose the slot.
	 */
	public void captureSnapshot(ViewGroup root, StateQuery state) {
		ViewGroup view = null;

		// file name reference for the server
		final String minimizedState = "banner.png";
		final String normalState = "interstitial.png";
		final String fullscreenState = "fullscreen.png";

		if (state.isInterstitial()) {
			view = root;
			AdIssueUtil.captureSnapshot(view, normalState);
		} else if (state.isBannerDisplayed()) {
			view = root;
			AdIssueUtil.captureSnapshot(view, minimizedState);
		} else {
			if (state.isLandingOrBrowserDisplayed()) {
				view = (ViewGroup) ((Activity) context).getWindow()
						.getDecorView().getRootView();
				AdIssueUtil.captureSnapshot(view, fullscreenState);
			} else {
				view = root;
				AdIssueUtil.captureSnapshot(view, minimizedState);
			}

		}
	}

	public void send() {
		// add total latency info
		addTotalLatency();

		// generate trackerId
		final String trackerId = generateTrackerId(report.getDeviceId());
		report.setTrackerId(trackerId);

		// mark as user reported if no event found
		JSONObject eventData = report.getEventData();
		// With no event recorded, the report is marked as user reported with empty comments, which
		// also keeps AdIssueReporter from treating it as an auto redirect.
		if (eventData != null && eventData.length() == 0)
			recordEvent(EventType.USER_REPORTED_EVENT, "");

		// finally send
		reporter.send(report);
	}

	public void reset() {
		report.reset();
	}

	/**
	 * Sums every latency entry except one of type "total", and appends a total only when none
	 * exists, so calling send again adds no duplicate. E.g. rfmServer "120" and creative "300"
	 * give total "420". A non-numeric value throws, the exception is caught, and no total is
	 * added.
	 */
	private void addTotalLatency() {
		try {
			JSONArray value = report.getLatencyData();
			long totalLatency = 0;
			boolean totalAdded = false;
			for (int i = 0; i < value.length(); i++) {
				JSONObject entry = value.getJSONObject(i);
				String latencyValue = entry.getString("val");
				String typ = entry.getString("typ");
				if (typ != null && typ.equals("total")) {
					totalAdded = true;
					continue;
				} else {
					if (latencyValue != null)
						totalLatency = totalLatency + Long.parseLong(latencyValue);
				}
			}

			if (!totalAdded) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("typ", "total");
				data.put("val", Long.toString(totalLatency));
				report.addLatency(data);
			}

		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hashes "<deviceId>_<millis>_and" and appends a random number from 1000 to 9999, e.g.
	 * "-812345678_4821"; the hash part may be negative.
	 */
	private String generateTrackerId(String deviceId) {
		String trackerIdText = deviceId + "_"
				+ System.currentTimeMillis() + "_" + "and";
		String trackerIdHash = trackerIdText.hashCode() + "_" + randomNumber();
		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(logTag, "adissuemanager",
					"generateTrackerId  trackerIdHash : "
							+ trackerIdHash);
		}
		return trackerIdHash;
	}

	/**
	 * Uses the last "udid" advertising parameter, or the device id from AdUtils when the request
	 * has none.
	 */
	private String findUdid(AdRequest req) {
		String udid = null;
		List<Pair> adParams = req.getAdvertisingParams();
		for (Pair param : adParams) {
			String key = param.first.toString();
			String value = param.second.toString();
			if (key.equals("udid")) {
				udid = value;
			}
		}
		if (udid == null) {
			udid = AdUtils.getDeviceId(context);
		}
		return udid;
	}

	/**
	 * Checks three markers in turn and returns an empty string when none appears. For crId =
	 * 'abc123', the start skips the marker plus a space and a quote, and the id ends at the next
	 * quote, giving abc123. For "creative_id":42, the start skips the quote and colon, giving 42.
	 * For the first marker, the id ends five characters before the next '.' after the start.
	 */
	private String parseCreativeId(AdResponse rfmAdRes) {
		String ad = rfmAdRes.getCreative().toString();
		String creativeIdString = "";

		// start cereative id
		if (ad.contains("window.rubicon_creative =")) {
			int startIndex = ad.indexOf("window.rubicon_creative =")
					+ "window.rubicon_creative =".length() + 2;
			int endIndex = ad.indexOf(".", startIndex);
			int adjustmentIndex = 5;
			creativeIdString = ad.substring(startIndex, endIndex
					- adjustmentIndex);
		} else if (ad.contains("crId =")) {
			int startIndex = ad.indexOf("crId =") + "crId =".length() + 2;
			int endIndex = ad.indexOf("'", startIndex);
			creativeIdString = ad.substring(startIndex, endIndex);
		} else if (ad.contains("creative_id")) {
			int startIndex = ad.indexOf("creative_id") + "creative_id".length() + 2;
			int endIndex = ad.indexOf(",", startIndex);
			// As the last field the id ends at the closing brace, or else at the end of the ad.
			if (endIndex < 0) {
				endIndex = ad.indexOf("}", startIndex);
			}
			if (endIndex < 0) {
				endIndex = ad.length();
			}
			creativeIdString = ad.substring(startIndex, endIndex);
		}
		// end creative id

		if (RfmLogger.isVerboseEnabled()) {
			RfmLogger.logVerbose(logTag, "adReporting",
					"parseResponseForCreativeId from response : " + rfmAdRes.getCreative());
			RfmLogger.logVerbose(logTag, "adReporting",
					"parseResponseForCreativeId creativeIdString : "
							+ creativeIdString);
		}

		return creativeIdString;
	}

	private int randomNumber(){
	    Random rand = new Random();
	    // nextInt(9000) gives 0 to 8999, so the result ranges from 1000 to 9999 inclusive.
	    int random = rand.nextInt((9999 - 1000) + 1) + 1000;  
	    return random;
	}
}
