package com.garbevan.urbooster.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One package of a running process, as the process list shows it. The icon is not parcelled.
 */
public class ProcessInfo implements Parcelable {

    private final int pid;
    private String command;
    private Drawable icon;
    private String userName;
    private String processName;
    private boolean running;
    private double memoryMb;
    private String appName;
    private String label;
    private String packageName;
    private boolean selected;

    public ProcessInfo(int pid) {
        this.pid = pid;
    }

    private ProcessInfo(Parcel in) {
        pid = in.readInt();
        command = in.readString();
        userName = in.readString();
        processName = in.readString();
        running = in.readInt() != 0;
        memoryMb = in.readDouble();
        appName = in.readString();
        label = in.readString();
        packageName = in.readString();
        selected = in.readInt() != 0;
    }

    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getProcessName() { return processName; }
    public void setProcessName(String processName) { this.processName = processName; }
    public boolean isRunning() { return running; }
    public void setRunning(boolean running) { this.running = running; }
    public double getMemoryMb() { return memoryMb; }
    public void setMemoryMb(double memoryMb) { this.memoryMb = memoryMb; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeString(command);
        dest.writeString(userName);
        dest.writeString(processName);
        dest.writeInt(running ? 1 : 0);
        dest.writeDouble(memoryMb);
        dest.writeString(appName);
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeInt(selected ? 1 : 0);
    }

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
