/*
 * Holds a threat's source and date plus a checked flag used for selection, and can be passed
 * through a Parcel. Only source and date are written and read, in that order, so isChecked and any
 * PackageObject state come back at their defaults.
 */
package garsalor.sien.com.garsalor.tools;

import android.os.Parcel;
import android.os.Parcelable;

import garsalor.sien.com.garsalor.interfaces.PackageObject;

public class ThreatInfo extends PackageObject implements Parcelable {

    public String source;
    public String date;

    public boolean isChecked;

    public ThreatInfo(){


    }

    /**
     * Must read the fields in the same order that writeToParcel writes them.
     */
    protected ThreatInfo(Parcel in) {

        source = in.readString();
        date = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(source);
        dest.writeString(date);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor; the two helper methods only forward to it
     * and to array creation.
     */
    public static final Creator<ThreatInfo> CREATOR = new Creator() {
        @Override
        public ThreatInfo createFromParcel(Parcel in) {

            return createThreatInfo(in);
        }

        @Override
        public ThreatInfo[] newArray(int size) {

            return newThreatInfoArray(size);
        }

        public ThreatInfo createThreatInfo(Parcel in) {

            return new ThreatInfo(in);
        }

        public ThreatInfo[] newThreatInfoArray(int size) {

            return new ThreatInfo[size];
        }
    };

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return date;
    }
}
