/*
 * Holds one analytics event as fields that Gson writes under short JSON keys. At construction it
 * records the concrete subclass's simple name, the creation time and the device manufacturer and
 * model. initialize(Context) then adds package version data and the Android ID taken from Tracker.
 * The fluent setters create the nested EventDetails only when they have something to store, so an
 * event with no details keeps eventDetails null. Subclasses add their own serialized fields and
 * are built through the protected constructor.
 */
package com.garbevan.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class EventBase implements Serializable {

    @com.google.gson.annotations.SerializedName("et")
    private String eventType = getClass().getSimpleName();

    @com.google.gson.annotations.SerializedName("t")
    private long timestamp = new Date().getTime();

    @com.google.gson.annotations.SerializedName("e")
    private EventDetails eventDetails;

    @com.google.gson.annotations.SerializedName("x")
    Bundle extras;

    @com.google.gson.annotations.SerializedName("p")
    private AppInfo appInfo;

    @com.google.gson.annotations.SerializedName("d")
    private DeviceInfo deviceInfo = new DeviceInfo();

    @com.google.gson.annotations.SerializedName("ai")
    private String androidId;

    @com.google.gson.annotations.SerializedName("aiu")
    protected String appInstanceUid;

    @com.google.gson.annotations.SerializedName("pk")
    protected long populationId;

    protected EventBase() {
    }

    protected String getAction() {
        // Throws NullPointerException if no details setter has stored a value yet, because
        // eventDetails is created lazily.
        return eventDetails.action;
    }

    protected void initialize(Context context) {
        // Each call overwrites both appInfo and androidId with fresh values from this context.
        Tracker tracker = Tracker.getInstance(context);
        appInfo = AppInfo.create(context);
        androidId = tracker.getAndroidId();
    }

    public void putStringExtra(String name, String value) {
        // The Bundle is created on the first extra, so a null extras means no extra was ever put.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(name, value);
    }

    public EventBase setEventAction(String action) {
        // A null or empty action is ignored and any earlier action stays, so these setters cannot
        // clear a value; returning this allows chaining such as
        // setEventCategory("distribution").setEventAction("install_referrer").
        if (!TextUtils.isEmpty(action)) {
            if (eventDetails == null) {
                eventDetails = new EventDetails();
            }
            eventDetails.action = action;
        }
        return this;
    }

    public EventBase setEventCategory(String category) {
        if (!TextUtils.isEmpty(category)) {
            if (eventDetails == null) {
                eventDetails = new EventDetails();
            }
            eventDetails.category = category;
        }
        return this;
    }

    public EventBase setEventLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            if (eventDetails == null) {
                eventDetails = new EventDetails();
            }
            eventDetails.label = label;
        }
        return this;
    }

    public EventBase setEventValue(int value) {
        // Zero counts as unset: setEventValue(5) then setEventValue(0) keeps 5, and
        // setEventValue(0) alone creates no details.
        if (value != 0) {
            if (eventDetails == null) {
                eventDetails = new EventDetails();
            }
            eventDetails.value = value;
        }
        return this;
    }

    public EventBase setPortrait(com.google.gson.JsonObject portrait) {
        // Unlike the other setters there is no empty check, so a null portrait is stored and still
        // forces EventDetails to exist.
        if (eventDetails == null) {
            eventDetails = new EventDetails();
        }
        eventDetails.portrait = portrait;
        return this;
    }

    /**
     * Package name and version of the running app, serialized under "p".
     */
    private static class AppInfo implements Serializable {

        @com.google.gson.annotations.SerializedName("v")
        private String versionName;

        @com.google.gson.annotations.SerializedName("c")
        private int versionCode;

        @com.google.gson.annotations.SerializedName("n")
        private String packageName;

        // Returns null when the package info cannot be read
        static AppInfo create(Context context) {
            AppInfo appInfo = null;
            try {
                // Flags 0 request no optional sections of PackageInfo, only the basic fields
                // copied below.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appInfo = new AppInfo();
                appInfo.versionName = packageInfo.versionName;
                appInfo.versionCode = packageInfo.versionCode;
                appInfo.packageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // On failure appInfo remains null and is returned as null.
                e.printStackTrace();
            }
            return appInfo;
        }
    }

    /**
     * Device maker and model read from Build constants when the event is built.
     */
    private static class DeviceInfo implements Serializable {

        @com.google.gson.annotations.SerializedName("ma")
        private String manufacturer = Build.MANUFACTURER;

        @com.google.gson.annotations.SerializedName("mo")
        private String model = Build.MODEL;

        DeviceInfo() {
        }
    }

    /**
     * One shared object for action, category, label, value and portrait, created by whichever
     * setter first stores something.
     */
    private static class EventDetails implements Serializable {

        @com.google.gson.annotations.SerializedName("a")
        private String action;

        @com.google.gson.annotations.SerializedName("c")
        private String category;

        @com.google.gson.annotations.SerializedName("l")
        private String label;

        /**
         * Stays 0 unless setEventValue got a non-zero number, since that setter skips 0.
         */
        @com.google.gson.annotations.SerializedName("v")
        private int value;

        @com.google.gson.annotations.SerializedName("portrait")
        private com.google.gson.JsonObject portrait;
    }
}
