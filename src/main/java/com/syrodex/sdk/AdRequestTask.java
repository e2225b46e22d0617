/*
 * Posts one ad request on a background thread and hands the raw reply, the parsed ads if asked
 * for, a metrics map and any error message back to an AdRequestListener on the main thread.
 * doInBackground runs sendRequest, which sets up cookies, adds advertising-info or device-id pairs
 * to the extra parameters and executes an HttpClient POST. onPostExecute passes the reply string
 * to handleResponse. The running flag is set by sendRequest and cleared by handleResponse or
 * cancelRequest, and delivery happens only while it is set. errorMessage is written by sendRequest
 * and read by handleResponse.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.syrodex.core.AdUtils;
import com.syrodex.core.AdvertisingInfoTask;
import com.syrodex.core.RfmLogger;
import com.syrodex.network.HttpClient;
import com.syrodex.network.HttpConnection;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;

public class AdRequestTask extends AsyncTask implements Cancelable {
    /**
     * Cleared after a delivery and on cancel, so later results do not reach this listener.
     */
    private AdRequestListener listener;
    private String url;
    private WeakReference<Context> contextRef;
    private HttpConnection connection = null;
    /**
     * Set true when the background request starts; handleResponse delivers only while it is still
     * true.
     */
    private Boolean running = false;
    String errorMessage = null;
    private long requestId;
    private boolean parseResponse= false;


    public AdRequestTask(AdRequestListener adRequestListener, String url, WeakReference<Context> contextWeakRef, long reqId, boolean doParseResponse) {
        this.listener = adRequestListener;
        this.url = url;
        this.contextRef = contextWeakRef;
        this.requestId = reqId;
        this.parseResponse = doParseResponse;
    }

    /**
     * Runs on the background thread. params[0] is the request body string and params[1] an
     * optional List<Pair> of extra parameters. Returns the server reply, or null after a network
     * failure. If the body is null or shorter than two characters, it returns an empty string and
     * sets errorMessage to INVALID_REQUEST.
     */
    protected String sendRequest(Object... params) {
        String response = new String();
        running = true;

        // A process-wide default CookieHandler is installed only when the app has none.
        CookieManager cookieManager = new CookieManager();
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }

        // Registers the store returned by AdUtils under the attribute key Apache HttpClient uses
        // for a context's cookie store.
        CookieStore cookieStore = AdUtils.getCookieStore();
        AdUtils.getHttpContext().setAttribute("http.cookie-store", cookieStore);

        String requestData = (String) params[0];
        if (requestData != null && requestData.length() >= 2) {

            @SuppressWarnings("unchecked")
            List<Pair> extras = new ArrayList<Pair>();
            if (params[1] != null) {
                // A supplied list is appended to in place, so the caller's list also gains the
                // advertising or device-id pairs.
                extras = (List<Pair>) params[1];
            }
            connection = null;
            List<Pair> advInfoParams = null;
            // Errors while collecting advertising info are only logged. advInfoParams then stays
            // null and the device-id fallback below applies.
            try {
                advInfoParams = AdRequest.collectAdvertisingInfo(AdvertisingInfoTask.getAdvertisingInfo(contextRef.get()));
                if (advInfoParams != null && advInfoParams.size() > 0) {
                    extras.addAll(advInfoParams);
                    if(RfmLogger.isDebugEnabled()) {
                        RfmLogger.logDebug("AdRequestTask", "adRequestStatus", "Advertizing Info will be sent with Ad request");
                    }
                }
            } catch (Exception e) {
                RfmLogger.logError("AdRequestTask", "error","Error while trying to get google advertisizing info,"+e.getMessage());
            }
            try {
                // The device id is sent as udid only when no advertising pairs were collected.
                if (advInfoParams == null || advInfoParams.size() == 0) {
                    if(RfmLogger.isInfoEnabled()){
                        RfmLogger.logInfo("AdRequestTask", "googleplayservices", "Google Advertizing Id not found, adding Device Id to AdRequest");
                    }
                    String deviceIdentifier = AdUtils.getDeviceId(contextRef.get());
                    extras.add(new Pair<String, String>("udid", deviceIdentifier));
                }

            } catch (Exception e) {
                RfmLogger.logError("AdRequestTask", "error","Error occurred while trying to get deviceId info, " + e.getMessage() + e.getCause());
            }

            try {
                connection = new HttpClient(url);
                String data = AdUtils.prepareRequestData(requestData);
                response = connection.execute(data, HttpConnection.HttpMethod.POST, extras, url);
            } catch (Exception e) {
                if (RfmLogger.isVerboseEnabled()) {
                    e.printStackTrace();
                }
                RfmLogger.logError("AdRequestTask", "error", "Failed to request ad, could not establish network connection: " + e.getMessage());
                // Recorded for handleResponse, which passes it to the listener along with the null
                // response.
                this.errorMessage = e.getLocalizedMessage();
                response = null;
            } finally {
                if (connection != null) {
                    connection.close();
                }
                connection = null;
            }
        } else {
            this.errorMessage = "INVALID_REQUEST";
        }

        return response;
    }

    /**
     * Runs on the main thread via onPostExecute. Does nothing once running is false, which a
     * cancel or an earlier delivery causes.
     */
    protected void handleResponse(String response) {
        if (running) {
            long startTs = 0;
            List<AdResponse> adResponses = null;
            try {
                startTs = System.currentTimeMillis();
                // Parsing is optional. Without it, or if parseAds throws, the listener receives
                // null for the ad list.
                if(parseResponse){
                    adResponses = AdResponse.parseAds(response);
                }
            } catch (Exception e) {
                if (RfmLogger.isVerboseEnabled()) {
                    e.printStackTrace();
                }
            }
            Map<String, String> data = new HashMap<String, String>();
            // NWRESPTIME carries the epoch millis at which handling began, as a decimal string.
            data.put("NWRESPTIME", new Long(startTs).toString());

            if (listener != null) {
                listener.onAdResponse(response, adResponses, data, this.requestId, this.errorMessage);
            }else {
                if(RfmLogger.isDebugEnabled()){
                    RfmLogger.logDebug("AdRequestTask", "adRequest", "Failed to read response from RFM Server");
                }
            }
            // Clearing both makes any further call a no-op and drops the listener reference.
            listener = null;
            running = false;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String response = sendRequest(params);
        return response;
    }

    @Override
    protected void onPostExecute(Object content) {
        handleResponse((String)content);
    }

    @Override
    public void cancelRequest() {
        // Clearing running and listener first means a result that still arrives is dropped by
        // handleResponse. cancel(false) lets an in-flight request finish rather than interrupting
        // its thread.
        synchronized (running) {
            running = false;
            listener = null;
            try {
                if (!isCancelled()) {
                    cancel(false);
                }
            } catch (Exception e) {
                RfmLogger.logError("AdRequestTask", "error", "Failed to clean up Ad request tasks");
            }
        }
    }

}
