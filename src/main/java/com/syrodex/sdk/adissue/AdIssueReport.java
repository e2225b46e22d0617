/*
 * Holds one issue report as a JSON object, with scalar fields set by key and three containers
 * attached in init: an "event" object, a "creative" array and a "latency" array. The containers
 * are stored inside the report by reference, so the add methods change them in place and the
 * report reflects each change. Setters and getters catch exceptions and print them instead of
 * throwing. reset rebuilds every container and also clears the snapshots held by AdIssueUtil.
 */
package com.syrodex.sdk.adissue;

import android.os.Build;

import com.syrodex.core.RfmLogger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdIssueReport {

	/**
	 * JSON keys for the scalar fields of the uploaded report.
	 */
	protected final String trackerIdKey = "trackerId";
	protected final String rfmAppIdKey = "rfmAppId";
	protected final String revvCrIdKey = "revvCrId";
	protected final String deviceIdKey = "deviceId";
	protected final String deviceTypeKey = "deviceType";
	protected final String rfmSDKReqKey = "rfmSDKReq";
	protected final String revvRespKey = "revvResp";
	protected final String reportTimeKey = "reportTime";
	protected final String osKey = "os";
	protected final String osverKey = "osver";

	/**
	 * Read once when the class loads.
	 */
	static final String osRelease = Build.VERSION.RELEASE;
	private JSONObject report;
	/**
	 * These are the same instances stored under "event", "creative" and "latency", so they must
	 * only be replaced together through init; replacing one alone would detach it from the report.
	 */
	private JSONObject eventData;
	private JSONArray creativeData;
	private JSONArray latencyData;

	public AdIssueReport() {
		init();
	}

	private void init() {
		report = new JSONObject();
		eventData = new JSONObject();
		creativeData = new JSONArray();
		latencyData = new JSONArray();
		try {
			report.put("event", eventData);
			report.put("creative", creativeData);
			report.put("latency", latencyData);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setTrackerId(String trackerId) {
		try {
			// With org.json, putting a null value removes the key instead of storing null.
			report.put(trackerIdKey, trackerId);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public String getTrackerId() {
		String result = null;
		try {
			// get throws when the key is missing, which is caught here, so a missing tracker id
			// returns null.
			result = report.get(trackerIdKey).toString();
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setRfmAppId(String rfmAppId) {
		try {
			report.put(rfmAppIdKey, rfmAppId);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setRevvCrId(String revvCrId) {
		try {
			report.put(revvCrIdKey, revvCrId);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setDeviceId(String deviceId) {
		try {
			report.put(deviceIdKey, deviceId);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public String getDeviceId() {
		String result = null;
		try {
			// Returns null when fillReport never set a device id.
			result = report.get(deviceIdKey).toString();
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String getRfmSdkReq() {
		String result = null;
		try {
			// Checking has first means a missing request returns null without printing an
			// exception.
			if (report.has(rfmSDKReqKey)) {
				result = report.getString(rfmSDKReqKey);
			}
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setRfmSdkReq(String req) {
		try {
			report.put(rfmSDKReqKey, req);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setRevvResp(String resp) {
		try {
			report.put(revvRespKey, resp);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setReportTime(String time) {
		try {
			report.put(reportTimeKey, time);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setOs(String os) {
		try {
			report.put(osKey, os);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setOsver(String osver) {
		try {
			report.put(osverKey, osver);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public void setDeviceType(String type) {
		try {
			report.put(deviceTypeKey, type);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public JSONObject getReport() {
		// Returns the live object, so later changes to the report show in it.
		return report;
	}

	public JSONObject getEventData() {
		return eventData;
	}

	public void reset() {
		report = null;
		eventData = null;
		creativeData = null;
		latencyData = null;
		// Snapshots belong to the current report, so they are discarded together with it.
		AdIssueUtil.clearSnapshots();
		init();
	}

	/**
	 * Copies each pair into a new JSON object appended to the creative array. The iterator's
	 * remove empties the caller's map, so a map cannot be reused after this call.
	 */
	public void addCreative(Map<String, String> data) {
		try {
			JSONObject obj = new JSONObject();
			Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				obj.put(entry.getKey().toString(), entry.getValue());
				iterator.remove();
			}
			creativeData.put(obj);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works the same way as addCreative, but appends to the latency array.
	 */
	public void addLatency(Map<String, String> data) {
		try {
			JSONObject obj = new JSONObject();
			Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				obj.put(entry.getKey().toString(), entry.getValue());
				iterator.remove();
			}
			latencyData.put(obj);
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public JSONArray getLatencyData() {
		return latencyData;
	}

	/**
	 * Writes each pair straight into the single event object, so adding a second event overwrites
	 * the keys of the first.
	 */
	public void addEvent(Map<String, String> data) {
		try {
			Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				eventData.put(entry.getKey().toString(), entry.getValue());
				iterator.remove();
			}
		} catch (Exception e) {
			if (RfmLogger.isErrorEnabled()) {
				e.printStackTrace();
			}
		}
	}
}
