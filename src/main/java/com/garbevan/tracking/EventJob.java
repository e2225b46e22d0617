/*
 * Packs an event into a storable form made of its fully qualified class name and its Gson JSON
 * text, so it can later be rebuilt as the same subclass. fromEventBase serializes at once;
 * toEventBase reverses this through reflection. id and tryCount are plain package fields that this
 * class only carries.
 */
package com.garbevan.tracking;

import android.text.TextUtils;

public class EventJob {

    /**
     * One static Gson shared by every job, with custom adapters for Integer and Bundle values.
     */
    private static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
            .registerTypeAdapterFactory(IntegerTypeAdapter.INTEGER_FACTORY)
            .registerTypeAdapterFactory(BundleTypeAdapter.BUNDLE_FACTORY)
            .create();

    long id;
    int tryCount;
    String url;
    String className;
    String json;

    /**
     * id and tryCount stay 0 here.
     */
    public static EventJob fromEventBase(EventBase event, String url) {
        EventJob eventJob = new EventJob();
        eventJob.url = url;
        eventJob.serialize(event);
        return eventJob;
    }

    void serialize(EventBase event) {
        Class eventClass = event.getClass();
        className = eventClass.getName();
        // Passing the runtime class instead of EventBase.class makes Gson include subclass fields
        // such as InstallEvent's referrer.
        json = gson.toJson(event, eventClass);
    }

    // Returns null when the stored class is missing, not an event, or cannot be restored
    public EventBase toEventBase() {
        try {
            if (!TextUtils.isEmpty(className)) {
                Class eventClass = Class.forName(className);
                // Only EventBase subclasses are deserialized; catching Throwable turns a missing
                // class or bad JSON into null as well.
                if (EventBase.class.isAssignableFrom(eventClass)) {
                    return EventBase.class.cast(gson.fromJson(json, eventClass));
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

}
