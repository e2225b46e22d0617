package com.garbevan.urbooster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garbevan.urbooster.models.MemoryUsage;
import com.garbevan.urbooster.models.ProcessInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessBooster {

    /**
     * Class method responsible for killing active processes running on the device.
     *
     * @param context Android context
     * @return true if attempt was successful (Does not guarantee processes have died), else false.
     */
    public static boolean killBackgroundProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // Packages are skipped if they match this app's own package or com.google.android.gms.
        // Every other package in each running process is passed to killBackgroundProcesses.
        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : procList) {
                String processNameArr[] = processInfo.pkgList;
                for (String processName : processNameArr) {
                    if (!processName.equals(context.getPackageName())
                            && !processName.equals("com.google.android.gms")) {
                        activityManager.killBackgroundProcesses(processName);
                    }
                }
            }
        }
        // Always true: no kill result is checked.
        return true;
    }

    /**
     * Kills only the supplied processes.
     *
     * @param context  Android context
     * @param procList List of processes to be killed
     * @return true if attempt was successful, else false
     */
    public static boolean killProcesses(Context context, ArrayList<ProcessInfo> procList) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ProcessInfo processInfo : procList) {
            activityManager.killBackgroundProcesses(processInfo.getPackageName());
        }
        // even if we could not kill it, assume it's dead
        return true;
    }

    /**
     * Utility method to retrieve the combined size of all running apps. Iterates through all
     * running processes to find the package name and then delegates to helper method to retrieve
     * the file size. Values are incremented to determine the total.
     *
     * @param runningAppProcessInfoList list of packages to total size on
     * @return The total size of all packages contained in the list.
     */
    public static long sumAppSizes(Context context, List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList) {
        long appSizeSum = 0;
        if (runningAppProcessInfoList != null) {
            // A package listed by several processes is counted once.
            Set<String> counted = new HashSet<>();
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                for (String packageName : info.pkgList) {
                    if (counted.add(packageName)) {
                        appSizeSum += getPackageFileSize(context, packageName);
                    }
                }
            }
        }
        return appSizeSum;
    }

    /**
     * Returns a list of running apps.
     *
     * @param context Android context
     * @return List of running app process information
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Return a list of running apps.
        return activityManager.getRunningAppProcesses();
    }

    /**
     * Builds the custom ProcessInfo object containing all information that should be displayed
     * on the process list view.
     *
     * @param runningAppProcessInfoList List of apps that are currently active.
     * @return List of ProcessInfo objects storing all custom package information.
     */
    public static List<ProcessInfo> buildProcessInfos(Context context, List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList) {
        ArrayList<ProcessInfo> infos = new ArrayList<ProcessInfo>();
        PackageManager packageManager = context.getPackageManager();

        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList)
                for (String pkg : info.pkgList) {
                    int id = info.pid;
                    // If getApplicationInfo fails, the entry is still added with only the pid and
                    // package set.
                    ProcessInfo procInfo = new ProcessInfo(id);
                    // Try to set additional info if possible
                    procInfo.setPackageName(pkg);
                    try {
                        // Standard check to get information about app
                        ApplicationInfo ainfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                        procInfo.setIcon(ainfo.loadIcon(packageManager));
                        procInfo.setAppName(ainfo.loadLabel(packageManager).toString());
                        procInfo.setApkSizeText(ByteFormatter.formatBytes(new File(ainfo.sourceDir).length()));
                        // Check if the running app is a system app or not.
                        procInfo.setSystemApp(isSystemApp(ainfo));

                        // Ratio of the app's package size to the memory usage value
                        double memoryShare = (double) new File(ainfo.sourceDir).length()
                                / (double) ProcessBooster.getMemoryUsage(context).getUsedMemory();
                        // Example: a 20 MB APK with 2 GB of used memory gives about 0.0098, shown
                        // as "0.98%". If used bytes is 0, the double division gives Infinity or
                        // NaN instead of throwing.
                        procInfo.setMemoryShare(memoryShare);

                        // Format the ratio as a percentage
                        procInfo.setMemoryShareText(MessageFormat.format("{0,number,#.##%}", memoryShare));

                        // Set default label
                        procInfo.setTypeLabel(procInfo.isSystemApp() ? "System" : "User");

                        // Set priority info if possible
                        if (procInfo.isSystemApp()) {
                            // Map the process importance to a priority label.
                            if (info.importance <= 200) {
                                // An importance of 200 or below is High, up to 400 is Normal,
                                // and anything higher is Low.
                                procInfo.setPriorityLabel("Priority: High");
                            } else if (info.importance <= 400) {
                                procInfo.setPriorityLabel("Priority: Normal");
                            } else {
                                procInfo.setPriorityLabel("Priority: Low");
                            }
                        } else {
                            // Non-system apps are always labelled Low, whatever their importance.
                            procInfo.setPriorityLabel("Priority: Low");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Failing to retrieve additional information is acceptable
                    }
                    infos.add(procInfo);
                }
        }
        return infos;
    }

    /**
     * Helper method to check the application info and flag to determine if a package
     * is a persistent or system app. This determination is made by comparing the internal
     * flag property of the passed in application information property.
     *
     * @param aInfo Application information object to compare against.
     * @return true if the package determined to be a persistent or system app, else false.
     */
    public static boolean isSystemApp(ApplicationInfo aInfo) {
        // FLAG_SYSTEM is bit 0, so the masked value is exactly 0 or 1 and the == 1 test matches
        // it.
        return ((aInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0)
                || ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
    }

    /**
     * Returns total and used memory in bytes, where used = total - availMem.
     */
    public static MemoryUsage getMemoryUsage(Context context) {
        // Memory usage vars
        long total = 0;
        long used;

        final ActivityManager.MemoryInfo info = getMemoryInfo(context);

        // Check if running android 4.0 or l0wer and check using old API.
        if (info != null) {
            // Below API 16, MemoryInfo.totalMem is not available, so the total is read from
            // /proc/meminfo.
            if (Build.VERSION.SDK_INT < 16) {
                try {
                    // Get total memory from MemInfo file.
                    RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                    // Extract the value of the first line.
                    String load = reader.readLine();
                    // The first line has the form "MemTotal:   1024000 kB". The text between the
                    // colon and the last space is the number of kB.
                    String value = load.substring(load.indexOf(":") + 1, load.lastIndexOf(" ")).trim();
                    reader.close();

                    // Converts kB to bytes. Example: 1024000 kB * 1024 = 1,048,576,000 bytes.
                    total = Long.valueOf(value) * 1024;
                } catch (IOException ex) {
                    // If reading fails, total stays 0.
                    ex.printStackTrace();
                }
                // Else check if running android 4.1 or higher and check using new API.
            } else {
                total = info.totalMem;
            }

            used = total - info.availMem;
            return new MemoryUsage(total, used);
        } else {
            return new MemoryUsage(0, 0);
        }
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        // Always returns a new object, so the caller's null check never fails.
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * Return the size of a package. Contains 0 as a default
     * if the actual file size cannot be determined.
     *
     * @param packageName package to determine size of
     * @return Size of the package in bytes
     */
    private static long getPackageFileSize(Context context, String packageName) {
        long packageSize = 0;
        try {
            // Get the default values used for processing a file.
            ApplicationInfo ainfo = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // Return the source file size in bytes.
            File app = new File(ainfo.publicSourceDir);
            // File.length() returns 0 when the file is missing or unreadable, so that case also
            // gives 0.
            packageSize = app.length();
        } catch (PackageManager.NameNotFoundException e) {
            // assume no size exists
        }
        return packageSize;
    }
}
