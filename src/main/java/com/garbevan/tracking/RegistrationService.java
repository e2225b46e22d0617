/*
 * Registers the current app instance with a remote user-sample endpoint. The constructor collects
 * the configured app key, any stored instance uid and the Android id, and builds a Retrofit client
 * over an OkHttp client with a disk response cache. register() sends these with device attributes,
 * saves the returned instance uid through TrackingInfo, and returns the response. Any failure is
 * logged and yields null instead of propagating.
 */
package com.garbevan.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class RegistrationService {
    // Shared across instances so only one sample request runs at a time
    private static final Object sampleLock;
    private final String androidId;
    private final String appKey;
    private final InstallClock installClock;
    private final PopkeyEndpoint endpoint;
    private final String subjectId;
    private final Tracker tracker;

    public static interface PopkeyEndpoint {
        @retrofit.http.GET("/usersample")
        RegistrationInfo userSample(@retrofit.http.Query("ContextAppKey") String appKey, @retrofit.http.Query("SubjectId") String subjectId, @retrofit.http.Query("AndroidId") String androidId, @retrofit.http.QueryMap Map<String, ?> attributes);
    }

    static {
        sampleLock = new Object();
    }

    /**
     * appKey is null when no configuration loads, and subjectId is null when no TrackingInfo is
     * stored; both are still sent as query values.
     */
    RegistrationService(Context context) {
        TrackingConfiguration configuration = TrackingConfiguration.loadConfiguration(context);
        this.appKey = configuration != null ? configuration.appKey : null;
        this.tracker = Tracker.getInstance(context);
        this.installClock = new InstallClock(this.tracker);
        this.subjectId = getSubjectId(context);
        this.androidId = this.tracker.getAndroidId();
        // Only @Expose fields are mapped, so RegistrationInfo's annotated fields are read from the
        // response under their SerializedName keys.
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        OkHttpClient client = new OkHttpClient();
        // 1 MiB HTTP response cache
        File dir = new File(context.getCacheDir(), "http_reg");
        client.setCache(new com.squareup.okhttp.Cache(dir, 1048576L));
        // The base URL comes from a string resource; "/usersample" from the interface is appended
        // to it.
        this.endpoint = new retrofit.RestAdapter.Builder().setClient(new retrofit.client.OkClient(client)).setConverter(new retrofit.converter.GsonConverter(gson)).setEndpoint(this.tracker.getString(R.string.tracking_registration_endpoint)).build().create(RegistrationService.PopkeyEndpoint.class);
    }

    /**
     * The instance monitor serializes calls on one service, while sampleLock also serializes
     * requests across instances.
     */
    public synchronized RegistrationInfo register() {
        RegistrationInfo out;
        try {
            // Age is whole days since install, truncated: 36 hours since install gives 1.
            long elapsed = TimeUnit.MILLISECONDS.toDays(new Date().getTime() - this.installClock.getInstallTime());
            Map<String, String> attributes = new Hashtable();
            attributes.put("Age", Long.toString(elapsed));
            attributes.put("Manufacturer", Build.MANUFACTURER);
            attributes.put("Model", Build.MODEL);
            attributes.put("CountryCode", Locale.getDefault().getCountry());
            PackageInfo pi = this.tracker.getCurrentPackageInfo();
            if (pi != null) {
                // Hashtable rejects null values, so a null versionName throws here and ends in the
                // catch below, returning null.
                attributes.put("Version", pi.versionName);
            }
            synchronized (sampleLock) {
                out = this.endpoint.userSample(this.appKey, this.subjectId, this.androidId, attributes);
            }
            // The uid is stored only when a response object came back, so later getSubjectId calls
            // can send it.
            if (out != null) {
                TrackingInfo.save(this.tracker, out.appInstanceUid());
            }
        } catch (Throwable t) {
            Log.e("RegistrationService", "Unexpected error while registering", t);
            out = null;
        }
        return out;
    }

    public static String getSubjectId(Context context) {
        TrackingInfo info = TrackingInfo.load(context);
        return info != null ? info.getAppInstanceUid() : null;
    }
}
