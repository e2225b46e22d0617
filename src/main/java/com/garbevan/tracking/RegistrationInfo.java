/*
 * Holds the app instance uid and population sample id returned by the registration endpoint; Gson
 * fills the fields from the JSON keys "aiu" and "popSampleId", and the object travels between
 * Android components as a Parcelable.
 */
package com.garbevan.tracking;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationInfo implements Parcelable {
    public static final Creator<RegistrationInfo> CREATOR = new RegistrationInfoCreator();
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("aiu")
    private String appInstanceUid;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("popSampleId")
    private Long populationId;

    /**
     * Reads the uid string first and then the long, the same order writeToParcel writes them;
     * changing one order without the other misreads the parcel.
     */
    RegistrationInfo(Parcel in) {
        this.appInstanceUid = in.readString();
        this.populationId = Long.valueOf(in.readLong());
    }

    public Long populationId() {
        return this.populationId;
    }

    public String appInstanceUid() {
        return this.appInstanceUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appInstanceUid);
        // Unboxes populationId, so it must be non-null when the object is parcelled.
        dest.writeLong(this.populationId.longValue());
    }
}
