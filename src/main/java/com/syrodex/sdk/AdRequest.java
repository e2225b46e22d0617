/*
 * Builds the query string for an ad request. buildRequestParams collects ordered name/value pairs
 * from this request's settings, screen metrics, device and package info, and optional VAST and
 * mediation data. It URL-encodes them onto baseUrl plus "ad_request?" and keeps the result for
 * getRequestUrl. Setters and configure must run before buildRequestParams, because it reads width,
 * height, flags and custom params at call time. Sentinel values from setDefaults ("default", "0",
 * -1) keep their parameters out of the query. A static initializer probes once for mediator
 * classes, and collectAdvertisingInfo fills a list that every instance shares.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.syrodex.core.AdUtils;
import com.syrodex.core.RfmLogger;
import com.syrodex.sdk.ui.BaseMediator;
import com.syrodex.sdk.vast.views.VastConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Base class that builds the parameters of an ad request.
 */
public class AdRequest {
    /**
     * Set through setBaseUrl, which ensures a trailing slash so that "ad_request?" can be appended
     * directly.
     */
    protected String baseUrl;


    /**
     * Sent as the pub parameter.
     */
    protected String publisherId;


    /**
     * Sent as the app parameter.
     */
    protected String appId;
    /**
     * Whether location is sent with the request
     */
    private boolean locationEnabled = false;
    /**
     * Read by buildRequestParams only while locationEnabled is true; lat and lng are left out
     * while this is null.
     */
    private Location location;



    /** Requested width; non-positive means the screen width **/
    private float width;

    /** Requested height; non-positive means the screen height **/
    private float height;


    /** Use this when you want to ask for interstitial ad */
    protected boolean interstitial = false;

    /** Sends igsz=1 with interstitial requests */
    private boolean ignoreSize = false;

    /** Explicity provided current date & time */
    private String localDateTime = "default";

    /**
     * * Mediation partner
     */
    protected String mediation = "default";
    /**
     * The sentinel "0" keeps adid out of the query, just as "default" in mediation keeps m out.
     */
    protected String adId = "0";

    /**
     * Properties for Video
     */
    protected boolean vastEnabled;
    /**
     * Sent as videopos in VAST requests; setDefaults sets it to "none".
     */
    protected String videoPosition;
    protected float threshold;
    protected boolean customMediationsUnused = true;
    /**
     * Names of requested mediation partners; its keys are listed before the detected ones in the
     * mp parameter.
     */
    private HashMap<String, Boolean> customMediations = new HashMap<String, Boolean>();


    /**
     * Collection of custom params passed from AdView declarations
     **/

    private HashMap<String, String> customParams;

    /**
     * Significant Advertising Info
     */
    private static List<Pair> advertisingParams;

    /**
     * Detected Mediations
     */
    private static HashMap<String, Boolean> detectedMediators = new HashMap<String, Boolean>();


    static {
        //detect Mediation if any
        detectMediators();
    }

    /**
     * Detects Mediations present and builds the map
     */
    private static final void detectMediators() {
        // Runs once, from the static initializer, when the class is first loaded. A partner key
        // (adm, fban, inm, mm, mopub) is mapped to true when either its banner class or its
        // interstitial class can be found. Partners whose classes are absent get no entry at all.
        String mpName = null;
        if (AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorAdmDFPBanner") || AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorAdmDFPInterstitial")) {
            mpName = "adm";
            detectedMediators.put(mpName, true);
        }

        if (AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorFBANBanner") || AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorFBANInterstitial")) {
            mpName = "fban";
            detectedMediators.put(mpName, true);
        }
        if (AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorInMobiBanner") || AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorInMobiInterstitial")) {
            mpName = "inm";
            detectedMediators.put(mpName, true);
        }

        if (AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorMiMBanner") || AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorMiMInterstitial")) {
            mpName = "mm";
            detectedMediators.put(mpName, true);
        }

        if (AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorMoPubBanner") || AdUtils.isClassAvailable("com.syrodex.sdk.mediator.RFMMediatorMoPubInterstitial")) {
            mpName = "mopub";
            detectedMediators.put(mpName, true);
        }

    }


	/*
     * Used by derived classes.
	 * Subclasses should call super() first thing in their constructor.
	 */

    public AdRequest() {
        // Default values for fields
        setDefaults();
    }


    public boolean isInterstitial() {
        return interstitial;
    }

    public boolean isIgnoreSize() {
        return ignoreSize;
    }

    public String getBaseUrl() {
        return baseUrl;
    }


    public void setBaseUrl(String baseUrl) {
        // Appends the slash only when it is missing, so "api" becomes "api/". A null argument is
        // stored as null, while an empty string reaches charAt(-1) and throws
        // StringIndexOutOfBoundsException.
        if (baseUrl != null && baseUrl.charAt((baseUrl.length() - 1)) != '/') {
            baseUrl = new String(baseUrl + "/");
        }
        this.baseUrl = baseUrl;
    }


    public String getPublisherId() {
        return publisherId;
    }


    public String getAppId() {
        return appId;
    }


    public void setCustomParams(HashMap<String, String> customParams) {
        // Empties the previously held map before replacing it; since maps are stored without
        // copying, that is the map the caller passed in the earlier call.
        if (this.customParams != null && !this.customParams.isEmpty()) {
            this.customParams.clear();
        }
        this.customParams = customParams;
    }

    public HashMap<String, String> getCustomParams() {
        return customParams;
    }

    /**
     * A value at or below zero is replaced by the screen size in dp when the request is built.
     */
    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public float getWidth() {
        return width;
    }


    public void setWidth(float width) {
        this.width = width;
    }


    public float getHeight() {
        return height;
    }


    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isVideoAllowed() {
        return (videoPosition != "none" && videoPosition != "solo");
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }


    public String getMediation() {
        return mediation;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Returns the static list filled by collectAdvertisingInfo; it stays null until that method
     * has run.
     */
    public List<Pair> getAdvertisingParams() {
        return advertisingParams;
    }

    /**
     * A prefetched ad stays ready to display when its view is reset. No request is prefetched.
     */
    protected boolean isPrefetch() {
        return false;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }


    /**
     * Adds lat and lng only when a non-null location is also present.
     */
    public void setLocationEnabled(boolean on) {
        locationEnabled = on;
    }


    /**
     * Resets the per-request values but leaves interstitial, ignoreSize and vastEnabled untouched.
     * Passing null through setCustomParams also clears any custom map held from before.
     */
    protected void setDefaults() {
        setLocationEnabled(false);
        setCustomParams((HashMap<String, String>) null);
        setLocalDateTime("default");
        mediation = "default";
        adId = "0";

        videoPosition = "none";
        setWidth(-1.0F);
        setHeight(-1.0F);
        threshold = 0.6F;

    }

    /**
     * Values derieved from Publisher App
     *
     * @param baseUrl
     * @param publisherId
     * @param mobileAppId
     */
    public void configure(String baseUrl, String publisherId, String mobileAppId) {
        // The publisher and app ids are stored as given; a null id ends up encoded as the text
        // "null" in the query.
        setBaseUrl(baseUrl);
        this.publisherId = publisherId;
        this.appId = mobileAppId;

    }



    public Location getLocation() {
        return location;
    }

    public String getLocalDateTime() {
        return localDateTime;
    }


    /**
     * Rebuilt from scratch on every buildRequestParams call, and emptied if building the URL
     * throws.
     */
    private StringBuffer requestUrl = new StringBuffer();

    protected String getRequestUrl() {
        return requestUrl.toString();
    }


    /**
     * The order of the list is the order of the query: app, pub, id, clt, rtyp and sze come first.
     * Then follow the optional TYP/igsz, then dpr, sup, m, adid, lat/lng, ldt, custom params,
     * device params, VAST params and mp.
     */
    protected List<Pair> buildRequestParams(Context context) {

        List<Pair> dataVars = new ArrayList<Pair>();
        AdRequest adRequest = this;

        if (adRequest != null) {
            // App ad id : app=12345
            dataVars.add(new Pair("app", adRequest.getAppId()));

            // Publisher id : pub=45678
            dataVars.add(new Pair("pub", adRequest.getPublisherId()));

            //rfm ad id
            int rnd = new Random().nextInt(65536) + 1;
            // A random value in 1..65536, drawn anew on every build.
            dataVars.add(new Pair("id", String.valueOf(rnd)));

            //Client id
            dataVars.add(new Pair("clt", SdkInfo.getSdkVersion()));

            //Response Data Type
            dataVars.add(new Pair("rtyp", "json"));

            //Ad Size
            float width = adRequest.getWidth();
            float height = adRequest.getHeight();

            // density is the dp-to-pixel scale taken from the context's resources, while the pixel
            // sizes come from AdUtils.getDisplayMetrics.
            float density = context.getResources().getDisplayMetrics().density;
            DisplayMetrics metrics = AdUtils.getDisplayMetrics(context);

            // A non-positive size means full screen in dp. For example, widthPixels 1080 at
            // density 3.0 gives 360, and heightPixels 1920 gives 640, so sze becomes "360x640";
            // the int casts truncate any fraction.
            if (width <= 0) {
                width = metrics.widthPixels / density;
            }

            if (height <= 0) {
                height = metrics.heightPixels / density;

            }

            String adSize = String.valueOf((int) width) + "x" + String.valueOf((int) height);
            dataVars.add(new Pair("sze", adSize));

            // An interstitial adds TYP=2, and adds igsz=1 only if ignoreSize is also set.
            if (isInterstitial()) {
                //interstitial=1
                dataVars.add(new Pair("TYP", "2"));

                if (isIgnoreSize()) {
                    dataVars.add(new Pair("igsz", "1"));
                }

            }

            //Density
            dataVars.add(new Pair("dpr", String.valueOf(density)));

            //Supported Dynamic Ad Types
            String commaSeperatedTypes = getSupportedFormats();
            // Left out when every mediator type is built-in or vast2, which leaves the joined
            // string empty.
            if (!"".equalsIgnoreCase(commaSeperatedTypes))
            {
                dataVars.add(new Pair("sup", commaSeperatedTypes));
            }

            //Mediation
            String mediation = getMediation();
            // Skipped for null and for the "default" value set by setDefaults.
            if (mediation != null && mediation != "default") {
                dataVars.add(new Pair("m", mediation));
            }

            //AdId
            String adId = getAdId();
            if (adId != null && adId != "0") {
                dataVars.add(new Pair("adid", adId));
            }

            //Geo Data
            if (adRequest.isLocationEnabled() && adRequest.getLocation() != null) {
                dataVars.add(new Pair("lat", String.valueOf(adRequest.getLocation().getLatitude())));
                dataVars.add(new Pair("lng", String.valueOf(adRequest.getLocation().getLongitude())));
            }

            //local date time , if provided, else default
            if (adRequest.getLocalDateTime() != null && adRequest.getLocalDateTime() != "default") {
                dataVars.add(new Pair("ldt", adRequest.getLocalDateTime()));

            }

            //Custom parameters
            if (adRequest.getCustomParams() != null && !adRequest.getCustomParams().isEmpty()) {
                // Custom entries are appended as they are after the standard pairs, so a custom
                // key that matches a standard name appears twice in the query.
                for (Map.Entry<String, String> entry : adRequest.getCustomParams().entrySet()) {
                    dataVars.add(new Pair(entry.getKey(), entry.getValue()));
                }
            }//end custom params


            //Device Info
            dataVars.addAll(buildDeviceParams(context));

            // VAST parameters are added only when vastEnabled is set, and they follow the device
            // parameters.
            if (vastEnabled) {
                //Plain vast ad , then add vast ad type and vast params
                dataVars.addAll(buildVastParams(context));
            }

            // mp is added whenever any partner was requested or detected when the class was
            // loaded.
            if (customMediations.size() > 0 || detectedMediators.size() > 0) {
                dataVars.add(buildMediationParam());
            }
        }


        // build url
        try {
            // A fresh buffer, so that a second call does not append to the previous URL.
            requestUrl = new StringBuffer();
            requestUrl.append(this.baseUrl);
            requestUrl.append("ad_request?");
            int i = 0;
            // i counts the pairs already written, so "&" goes between pairs and never before the
            // first one.
            for (Iterator<Pair> it = dataVars.iterator(); it.hasNext(); ) {
                if (i++ > 0)
                    requestUrl.append("&");
                Pair entry = it.next();
                requestUrl.append(entry.first);
                requestUrl.append("=");
                // Only the values are URL-encoded as UTF-8; the names are appended raw.
                requestUrl.append(URLEncoder.encode(String.valueOf(entry.second), "UTF-8"));
            }

            if (RfmLogger.isInfoEnabled()) {
                Map<String, String> details = new HashMap<String, String>();
                details.put("url", requestUrl.toString());
                details.put("version", SdkInfo.getSdkVersion());
                details.put("type", "adRequest");
                RfmLogger.logWithData("RFMAdRequest", "adRequestStatus", details, 3);

            }
        } catch (Exception e) {
            if (RfmLogger.isVerboseEnabled()) {
                e.printStackTrace();
            }
            // On failure the URL is emptied, but dataVars is still returned to the caller.
            requestUrl = new StringBuffer();
        }

        return dataVars;
    }

    /**
     * Joins the mediator map's keys with commas in the map's iteration order. It skips rfm, MRAID,
     * html, cache and vast2, ignoring case, so the keys {rfm, vast2, a, b} give "a,b".
     */
    protected String getSupportedFormats() {
        String commaSeperatedTypes = "";
        for (Map.Entry entry : BaseMediator.getMediatorMap().entrySet()) {
            String type = entry.getKey().toString();
            if ("rfm".equalsIgnoreCase(type) || "MRAID".equalsIgnoreCase(type) || "html".equalsIgnoreCase(type) || "cache".equalsIgnoreCase(type)) {
                //built-in types are not listed
                continue;
            }
            if ("vast2".equalsIgnoreCase(type)) {
                //vast is requested through the ctInc param
                continue;
            }
            commaSeperatedTypes += type + ",";
        }
        //remove trailing comma if present
        if (commaSeperatedTypes.endsWith(",")) {
            commaSeperatedTypes = commaSeperatedTypes.substring(0, commaSeperatedTypes.length() - 1);
        }
        return commaSeperatedTypes;
    }

    /**
     * Requested names come first, then detected ones, all joined with commas. A name present in
     * both maps appears twice. With only adm and mm detected, the value is "adm,mm" in HashMap
     * order.
     */
    protected Pair buildMediationParam() {
        StringBuilder sb = new StringBuilder();
        //case 1:  request mediation
        try {
            for (String availableMP : customMediations.keySet()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(availableMP);
            }
        } catch (Exception e) {
            //suppress
            if (RfmLogger.isVerboseEnabled()) {
                RfmLogger.logVerbose("RFMAdRequest", "adRequest", "No Custom Mediations requested " + e.toString());
                e.printStackTrace();
            }
        }

        try {
            //case 2: mediators whose classes are present in the app
            for (String mp : detectedMediators.keySet()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(mp);
            }
        } catch (Exception e) {
            //suppress
            if (RfmLogger.isVerboseEnabled()) {
                RfmLogger.logVerbose("RFMAdRequest", "adRequest", "No Mediations detected " + e.toString());
                e.printStackTrace();
            }
        }
        return new Pair("mp", sb.toString());

    }

    /**
     * Produces car, bdl, apver, mak, model, osver, osn and con. car is skipped for a null operator
     * name, apver when the package lookup fails, and con when no network is active.
     */
    protected List<Pair> buildDeviceParams(Context context) {

        List<Pair> dataVars = new ArrayList<Pair>();

        //Device Info
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMan.getNetworkOperatorName() != null) {
            dataVars.add(new Pair("car", telMan.getNetworkOperatorName()));
        }

        //Application
        PackageManager manager = context.getApplicationContext().getPackageManager();
        dataVars.add(new Pair("bdl", context.getPackageName()));

        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            dataVars.add(new Pair("apver", String.valueOf(info.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            RfmLogger.logError("RFMAdRequest", "error", "Errors while gathering device info " + e.getLocalizedMessage());
            if (RfmLogger.isVerboseEnabled()) {
                e.printStackTrace();
            }
        }

        //Manufacturer name
        dataVars.add(new Pair("mak", Build.MANUFACTURER));

        //Model
        dataVars.add(new Pair("model", Build.MODEL));

        //Os version
        dataVars.add(new Pair("osver", String.valueOf(Build.VERSION.SDK_INT)));

        //Platform/os
        dataVars.add(new Pair("osn", "Android"));

        // Connectivity
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            // con carries the numeric ConnectivityManager network type, not its name.
            dataVars.add(new Pair("con", String.valueOf(networkInfo.getType())));
        }

        return dataVars;
    }

    /**
     * Builds the VAST pairs in a fixed order: ctInc=vast2, videopos, mimes, prtcl, bps, box=1,
     * dlv. If there is no "progressive" entry, dlv is null and the URL builder writes it as
     * "null".
     */
    protected List<Pair> buildVastParams(Context context) {

        List<Pair> dataVars = new ArrayList<Pair>();

        dataVars.add(new Pair("ctInc", "vast2"));

        //Video Position
        dataVars.add(new Pair("videopos", videoPosition));

        //Mime Type
        dataVars.add(new Pair("mimes", getMimeTypes()));

        //Supported Protocols : prtcl=http
        dataVars.add(new Pair("prtcl", getProtocols()));

        //Supported BW : bps=1000
        dataVars.add(new Pair("bps", AdUtils.getBandwidth(context)));

        //Co Branding
        dataVars.add(new Pair("box", "1"));

        //MetaData Delivery - the delivery methods that are supported
        dataVars.add(new Pair("dlv", VastConfig.deliveryMethods.get("progressive")));


        return dataVars;
    }


    /**
     * Joins the configured MIME values with commas; a null or empty map gives an empty string. An
     * exception ends the loop and returns whatever was joined so far.
     */
    protected String getMimeTypes() {
        StringBuffer mimeTypes = new StringBuffer();
        try {
            if (VastConfig.mimeTypes != null && VastConfig.mimeTypes.size() > 0) {
                for (String value : VastConfig.mimeTypes.values()) {
                    if (mimeTypes.length() > 0) {
                        mimeTypes.append(",").append(value);
                    } else {
                        mimeTypes.append(value);
                    }
                }
            }
        } catch (Exception e) {
            if (RfmLogger.isVerboseEnabled()) {
                e.printStackTrace();
            }
        }


        return mimeTypes.toString();
    }

    /**
     * Joins the protocol values the same way as getMimeTypes, but with no catch, so an exception
     * here propagates out of buildRequestParams.
     */
    protected String getProtocols() {
        StringBuffer mimeTypes = new StringBuffer();
        if (VastConfig.protocols != null && VastConfig.protocols.size() > 0) {
            for (String value : VastConfig.protocols.values()) {
                if (mimeTypes.length() > 0) {
                    mimeTypes.append(",").append(value);
                } else {
                    mimeTypes.append(value);
                }
            }

        }

        return mimeTypes.toString();
    }


    /**
     * Replaces the list shared by all instances. An AdvertisingId adds udid plus tud=4, and
     * LimitedAdTracking equal to "true" (ignoring case) adds ntrk=1. A null or empty map logs an
     * error and leaves an empty list.
     */
    public static List<Pair> collectAdvertisingInfo(HashMap<String, String> googlePlayServicesParam) {
        if (googlePlayServicesParam != null && googlePlayServicesParam.size() > 0) {
            advertisingParams = new ArrayList<Pair>(googlePlayServicesParam.size());
            String advertisingId = googlePlayServicesParam.get("AdvertisingId");
            if (advertisingId != null) {
                advertisingParams.add(new Pair("udid", advertisingId));
                advertisingParams.add(new Pair("tud", "4"));
            }
            if (googlePlayServicesParam.get("LimitedAdTracking") != null && googlePlayServicesParam.get("LimitedAdTracking").equalsIgnoreCase(Boolean.TRUE.toString())) {
                advertisingParams.add(new Pair("ntrk", "1"));
            }
        } else {

            RfmLogger.logError("RFMAdRequest", "error", "Advertising Info not available from Google play sevices");
            advertisingParams = new ArrayList<Pair>(0);

        }
        return advertisingParams;
    }


    /**
     * These will be overriden accordingly
     * @param listener
     * @param code
     */
    public void onAdResponse(AdRequestListener listener, int code) {
        // The base implementation only logs; it does not use listener or code.
        RfmLogger.logVerbose("RFMAdRequest", "adRequest", "adResponseHandler ");
    }

}
