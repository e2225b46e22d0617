package com.garbevan.tracking;

/**
 * Install event built from referrer parameters. The setters return EventBase, so a chain after
 * them can reach only base setters.
 */
public class InstallEvent extends EventBase {

    @com.google.b.a.c_2(a = "iuid")
    private String initialUid;

    @com.google.b.a.c_2(a = "ipid")
    private String initialPackageId;

    @com.google.b.a.c_2(a = "gaid")
    private String advertiserId;

    @com.google.b.a.c_2(a = "referrer")
    private String referrer;

    @com.google.b.a.c_2(a = "tidx")
    private String trackingId;

    /**
     * Package-private, so code outside this package cannot construct it directly.
     */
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
