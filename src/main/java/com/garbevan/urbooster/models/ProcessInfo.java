/*
 * Describes one running package for the process list. It crosses intent boundaries as a
 * Parcelable, for instance inside the PROCESSES_LIST extra of a process clean. The pid is fixed at
 * construction, and every other field is set afterwards through its setter. The parcel constructor
 * and writeToParcel must list the same fields in the same order with the same types, because a
 * Parcel carries no field names.
 */
package com.garbevan.urbooster.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One package of a running process, as the process list shows it. The icon is not parcelled.
 */
public class ProcessInfo implements Parcelable {

    /**
     * Final and set once, by either the public or the parcel constructor; it has no setter.
     */
    private final int pid;
    private String packageName;
    /**
     * A Drawable is not written to the parcel, so after createFromParcel this field stays null.
     */
    private Drawable icon;
    private String appName;
    private String apkSizeText;
    private boolean systemApp;
    /**
     * A double kept beside its text form; neither value is derived from the other here.
     */
    private double memoryShare;
    private String memoryShareText;
    private String typeLabel;
    private String priorityLabel;
    private boolean selected;

    public ProcessInfo(int pid) {
        this.pid = pid;
    }

    /**
     * Reads in exactly the order writeToParcel writes: pid, package name, app name, APK size text,
     * system flag, memory share, share text, type label, priority label, selected. A new field
     * must be added at the same position in both.
     */
    private ProcessInfo(Parcel in) {
        pid = in.readInt();
        packageName = in.readString();
        appName = in.readString();
        apkSizeText = in.readString();
        // Booleans travel as ints, and any non-zero value reads back as true.
        systemApp = in.readInt() != 0;
        memoryShare = in.readDouble();
        memoryShareText = in.readString();
        typeLabel = in.readString();
        priorityLabel = in.readString();
        selected = in.readInt() != 0;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getApkSizeText() { return apkSizeText; }
    public void setApkSizeText(String apkSizeText) { this.apkSizeText = apkSizeText; }
    public boolean isSystemApp() { return systemApp; }
    public void setSystemApp(boolean systemApp) { this.systemApp = systemApp; }
    public double getMemoryShare() { return memoryShare; }
    public void setMemoryShare(double memoryShare) { this.memoryShare = memoryShare; }
    public String getMemoryShareText() { return memoryShareText; }
    public void setMemoryShareText(String memoryShareText) { this.memoryShareText = memoryShareText; }
    public String getTypeLabel() { return typeLabel; }
    public void setTypeLabel(String typeLabel) { this.typeLabel = typeLabel; }
    public String getPriorityLabel() { return priorityLabel; }
    public void setPriorityLabel(String priorityLabel) { this.priorityLabel = priorityLabel; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString both handle null strings, so unset labels stay null across
        // the parcel.
        dest.writeInt(pid);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(apkSizeText);
        dest.writeInt(systemApp ? 1 : 0);
        dest.writeDouble(memoryShare);
        dest.writeString(memoryShareText);
        dest.writeString(typeLabel);
        dest.writeString(priorityLabel);
        dest.writeInt(selected ? 1 : 0);
    }

    /**
     * The platform requires this name; it rebuilds each item when a parcelled list of ProcessInfo
     * is read back.
     */
    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            return new ProcessInfo(in);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };
}
