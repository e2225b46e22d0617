/*
 * Uploads a report in the background and reports the outcome. send stores the report, marks
 * auto-redirect reports as silent and starts SendReportTask. Unless silent, the task shows a
 * progress dialog, calls uploadReport off the main thread, then switches the dialog to success or
 * error and calls the UploadCallback. uploadReport posts the report JSON to the server's event
 * path. Only when that reply says success does it post any stored snapshots as multipart data
 * under the tracker id. setServerName must be called first, or the upload fails with a "Server
 * Name missing" message.
 */
package com.syrodex.sdk.adissue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syrodex.core.AdUtils;
import com.syrodex.core.RfmLogger;
import com.syrodex.network.HttpClient;

import java.io.IOException;

import org.json.JSONObject;

public class AdIssueReporter {

	private String logTag = "AdIssueReporter";
	private boolean autoRedirect;
	private AdIssueReport report;
	private Context context = null;
	private String serverName;
	private float density;
	private UploadCallback callback;
	private final String eventPath = "/eventserver/save/event";
	private final String snapshotPath = "/eventserver/save/snapshot";

	public AdIssueReporter(Context context, UploadCallback cb) {
		// With a null context no fields are set, so callback stays null and density is 0.
		if (context != null) {
			this.context = context;
			this.callback = cb;
			this.density = this.context.getResources().getDisplayMetrics().density;
		}
	}

	public void send(AdIssueReport report) {
		this.report = report;
		// An auto-redirect report is sent silently, without a progress dialog.
		autoRedirect = isAutoRedirect();
		new SendReportTask(autoRedirect).execute();
	}

	public void setServerName(String name) {
		this.serverName = name;
	}

	/**
	 * Returns the server's reply to the event post, or a failure object with a msg for no network
	 * or a missing server name, or null after any exception. The reply to the snapshot upload is
	 * only logged and never changes the returned object.
	 */
	private JSONObject uploadReport() {
		JSONObject jsonObj = null;
		final String charset = "UTF-8";
		final String fileField = "file";

		String postEvent = "";
		Bitmap minimized = AdIssueUtil.getBannerSnapshot();
		Bitmap interstitial = AdIssueUtil.getInterstitialSnapshot();
		Bitmap fullscreen = AdIssueUtil.getFullscreenSnapshot();

		try {
			HttpClient client = new HttpClient(HttpClient.getDefaultConfig());

			if (!AdUtils.isNetworkAvailable(context)) {
				jsonObj = new JSONObject("{    \"status\": \"failure\","
						+ "    \"msg\": \"no network detected\" }");
			} else if (serverName == null) {
				jsonObj = new JSONObject("{    \"status\": \"failure\","
						+ "    \"msg\": \"Server Name missing\" }");
			} else {
				if (RfmLogger.isVerboseEnabled()) {
					RfmLogger.logVerbose(logTag, "adReporting","Attempt to report issue, report object = " + report.getReport().toString());
				}
				String response = client.post(serverName + eventPath,
						report.getReport());
				jsonObj = new JSONObject(response);

				// upload snapshots if event created
				String message = getStringOrEmpty(jsonObj, "status");
				// Accepts padding and any case, e.g. " SUCCESS ".
				boolean success = message.trim().equalsIgnoreCase("success");
				if (success) {
					if (RfmLogger.isVerboseEnabled()) {
						RfmLogger.logVerbose(logTag, "adReporting",
								"Successfully posted ad issues to server, response object = "
										+ response);
					}
					MultipartUtility multipart = null;
					String uploadSnapshotsUrl = serverName + snapshotPath
							+ "?trackingId=" + this.report.getTrackerId();
					multipart = new MultipartUtility(uploadSnapshotsUrl,
							charset, HttpClient.getDefaultConfig());
					if (minimized != null) {
						multipart.addBitmapPart(fileField, minimized,
								"banner.png", density);
					}

					if (interstitial != null) {
						multipart.addBitmapPart(fileField, interstitial,
								"interstitial.png", density);
					}

					if (fullscreen != null) {
						multipart.addBitmapPart(fileField, fullscreen,
								"fullscreen.png", density);
					}

					// The snapshot response is joined into one string used only for logging.
					postEvent = MultipartUtility.join(multipart.readResponse(), "");
					if (RfmLogger.isVerboseEnabled()) {
						RfmLogger.logVerbose(logTag, "imageupload",
								"Response for image upload " + postEvent);
					}
				}
			}

		} catch (IOException ex) {
			jsonObj = null;
			if (RfmLogger.isVerboseEnabled()) {
				ex.printStackTrace();
			}
			if (RfmLogger.isErrorEnabled()) {
				RfmLogger.logError(logTag, "error",
						"Error during image upload " + (postEvent));
			}
		} catch (Exception e) {
			jsonObj = null;
			if (RfmLogger.isVerboseEnabled()) {
				e.printStackTrace();
			}
			if (RfmLogger.isErrorEnabled()) {
				RfmLogger.logError(logTag, "error",
						"Error during image upload " + (postEvent));
			}
		}
		return jsonObj;
	}

	private String getStringOrEmpty(JSONObject object, String key) {
		// Returns "" when the object is null or lacks the key, so a null upload result reads as a
		// failed status.
		String result = "";
		try {
			if (object != null) {
				result = object.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return true if auto redirect is the cause of of ad issue
	 * */
	private boolean isAutoRedirect() {
		boolean result = false;
		// Matches the sub-type written by recordEvent for AUTO_REPORTED_EVENT.
		if (report.getEventData().has("eventSubTyp")) {
			try {
				final String autoRedirect = (String) report.getEventData().get(
						"eventSubTyp");
				if (autoRedirect.equals("Auto Redirect")) {
					result = true;
				}

			} catch (Exception e) {
				// treated as not auto redirected
			}
		}
		return result;
	}

	private class SendReportTask extends AsyncTask<String, Void, JSONObject> {

		private AdIssueDialog progressDialog;
		private boolean silent;

		public SendReportTask(boolean silent) {
			// onComplete runs when the task is constructed, before the upload starts; onResult
			// comes later in onReportResult.
			if(callback != null){
				callback.onComplete();
			}
			this.silent = silent;
			if (!this.silent) {
				// 5 = progress indicator
				progressDialog = new AdIssueDialog(context, 5);
			}
		}

		@Override
		protected void onPreExecute() {
			if (!silent && progressDialog != null) {
				progressDialog.setTitle("Reporting Creative");
				progressDialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject result = new JSONObject();
			try {
				// uploadReport catches its own exceptions, so a failed upload shows up here as a
				// null result.
				result = uploadReport();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onReportResult(result);
		}

		
		/**
		 * Makes the dialog dismissible and shows success or error with a matching title. The
		 * callback gets (true, "no errors") or (false, msg), where msg is "" when the result is
		 * null or has no msg.
		 */
		protected void onReportResult(JSONObject result){
			final String status = getStringOrEmpty(result, "status");
			final boolean success = status.equalsIgnoreCase("success");
			
			if (!silent && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				// 2 = success indicator, 1 = error indicator
				if (success) {
					progressDialog.setTitle("Report Sent").setState(2);
				} else {
					progressDialog.setTitle("Report Failed").setState(1);
				}
			}
			
			if (success) {
				if(AdIssueReporter.this.callback != null){
					callback.onResult(success, "no errors");
				}
			} else {
				String message = getStringOrEmpty(result, "msg");
				if(callback != null){
					callback.onResult(success, message);
				}
			}
		}
	}

}
