package com.garbevan.tracking;

import android.text.TextUtils;

public class EventJob {

    private static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
            .registerTypeAdapterFactory(IntegerTypeAdapter.INTEGER_FACTORY)
            .registerTypeAdapterFactory(BundleTypeAdapter.BUNDLE_FACTORY)
            .create();

    long timestamp;
    int flags;
    String source;
    String className;
    String json;

    /**
     * timestamp and flags stay 0 here.
     */
    public static EventJob fromEventBase(EventBase event, String source) {
        EventJob eventJob = new EventJob();
        eventJob.source = source;
        eventJob.serialize(event);
        return eventJob;
    }

    void serialize(EventBase event) {
        Class eventClass = event.getClass();
        // getName gives the binary name, such as Outer$Inner, which is the form Class.forName
        // expects in toEventBase.
        className = eventClass.getName();
        json = gson.toJson(event, eventClass);
    }

    // Returns null when the stored class is missing, not an event, or cannot be restored
    public EventBase toEventBase() {
        try {
            if (!TextUtils.isEmpty(className)) {
                Class eventClass = Class.forName(className);
                if (EventBase.class.isAssignableFrom(eventClass)) {
                    return (EventBase) EventBase.class.cast(gson.fromJson(json, eventClass));
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

}
