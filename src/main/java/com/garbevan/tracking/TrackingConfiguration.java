/*
 * Loads the tracker's app key and Facebook application id from configuration. It returns null when
 * the meta-data or its entry is missing, when the resource has no start tag, or when one of the
 * caught exceptions occurs.
 */
package com.garbevan.tracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings are read from an XML resource. Its id is in the manifest meta-data under
 * com.garbevan.tracking.configuration.
 */
class TrackingConfiguration {
    /**
     * Private so instances come only from loadConfiguration.
     */
    private TrackingConfiguration() { }

    public String appKey;
    public String facebookApplicationId;

    static TrackingConfiguration loadConfiguration(Context context) {
        XmlResourceParser parser = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            final String packageName = context.getPackageName();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            // Bundle.getInt returns 0 for a missing key, and 0 is never a valid resource id, so
            // both cases return null here.
            int resourceId = info.metaData.getInt("com.garbevan.tracking.configuration");
            if (resourceId == 0) {
                return null;
            }

            parser = context.getResources().getXml(resourceId);
            int event = parser.getEventType();
            TrackingConfiguration result;

            // The first start tag carries the configuration attributes.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        result = new TrackingConfiguration();
                        // getAttributeValue returns null for an absent attribute. For example, a
                        // first element that sets only popkey_appKey gives a configuration whose
                        // facebookApplicationId is null.
                        result.facebookApplicationId = parser.getAttributeValue(null, "facebook_applicationId");
                        result.appKey = parser.getAttributeValue(null, "popkey_appKey");
                        return result;
                }

                event = parser.next();
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            Log.e("TrackingConfiguration", "Error while parsing conf file", e);
        } finally {
            // Closed in finally so the parser is released on every exit, including the return from
            // inside the loop.
            if (parser != null) {
                parser.close();
            }
        }

        return null;
    }
}
