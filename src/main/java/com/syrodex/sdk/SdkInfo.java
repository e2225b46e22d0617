/*
 * Holds the SDK version string sent as the clt request parameter, plus the default skip-ad label
 * texts.
 */
package com.syrodex.sdk;

public class SdkInfo {
    /**
     * SDK Version
     */
    private static String sdkVersion = "MBS_AND_SDK_4.2.0";


    public static String getSdkVersion() {
        return sdkVersion;
    }


    //Default skip labels
    public static String skipAdPrefix = "You can skip this ad in ";
    public static String skipAdLabel = "Skip Ad";
}
