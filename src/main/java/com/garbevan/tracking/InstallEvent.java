/*
 * Event subtype carrying install-attribution fields under their own JSON keys beside the base
 * fields. Its setters store values exactly as given, null or empty included, unlike the base
 * details setters that skip empty input. They return EventBase, so a chain continues only with
 * base methods. The package-private constructor keeps creation inside this package, for example
 * through Tracker.createEvent.
 */
package com.garbevan.tracking;

public class InstallEvent extends EventBase {

    @com.google.gson.annotations.SerializedName("iuid")
    private String initialUid;

    @com.google.gson.annotations.SerializedName("ipid")
    private String initialPackageId;

    @com.google.gson.annotations.SerializedName("gaid")
    private String advertiserId;

    @com.google.gson.annotations.SerializedName("referrer")
    private String referrer;

    @com.google.gson.annotations.SerializedName("tidx")
    private String trackingId;

    InstallEvent() {
        super();
    }

    public EventBase setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
        return this;
    }

    public EventBase setInitialPackageId(String initialPackageId) {
        this.initialPackageId = initialPackageId;
        return this;
    }

    public EventBase setInitialUid(String initialUid) {
        this.initialUid = initialUid;
        return this;
    }

    public EventBase setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public EventBase setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }
}
