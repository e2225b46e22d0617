/*
 * Event subtype adding a partner ID, serialized as "partnerid"; its setter stores null as given.
 */
package com.garbevan.tracking;

public class MonetEvent extends EventBase {

    @com.google.gson.annotations.SerializedName("partnerid")
    private String partnerId;

    MonetEvent() {
        super();
    }

    public EventBase setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }
}
