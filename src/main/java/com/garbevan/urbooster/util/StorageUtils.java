package com.garbevan.urbooster.util;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.garbevan.urbooster.callbacks.PackageSizeCallback;
import com.garbevan.urbooster.callbacks.TotalSizeCallback;
import com.garbevan.urbooster.models.StorageUsage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class StorageUtils {


    /**
     * Utility method for retrieving the total cache size used by all installed packages.
     * Invokes the static method that utilizes reflection to get package cache size.
     *
     * @param context  Android context
     * @param callback Callback object to be used to call result
     */
    public static void getTotalPackageCacheSize(final Context context, final TotalSizeCallback callback) {

        // One-element arrays let the anonymous callbacks change the counters, since captured
        // locals must be effectively final.
        final Long totalCacheSize[] = {0L};

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        // The total is delivered when this reaches zero, so every request must call back exactly
        // once, even on failure. With no installed packages, onTotalSize is never called.
        final Integer countPackages[] = {packages.size()};
        if (packages.isEmpty()) {
            callback.onTotalSize(0L);
        }

        for (PackageInfo pi : packages) {
            requestPackageCacheSize(context, pi.packageName, new PackageSizeCallback() {
                @Override
                public void onPackageSize(Long packageCacheSize) {
                    synchronized (countPackages) {
                        countPackages[0]--;                             // decrement pending counter
                        totalCacheSize[0] += packageCacheSize;          // add size to total
                        if (countPackages[0] == 0) {                    // if all call backs have returned
                            callback.onTotalSize(totalCacheSize[0]);    // then delegate final result to calling activity
                        }
                    }
                }
            });
        }
    }

    /**
     * Gets the cache size of the supplied package using reflection. Requires the
     * PackageManager.getPackageSizeInfo() method. Uses the PackageSizeCallback
     * object to delegate the result back to the caller.
     *
     * @param context     Android context
     * @param packageName The package that will have its cache size evaluated
     * @param callback    Callback object to be used to delegate results
     */
    public static void requestPackageCacheSize(final Context context,
                                               String packageName, final PackageSizeCallback callback) {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageSizeInfo is not part of the public PackageManager API, so it is looked up
            // and invoked through reflection.
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, Class.forName("android.content.pm.IPackageStatsObserver"));
            getPackageSizeInfo.invoke(context.getPackageManager(), packageName,
                    new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            long totalCacheSize = 0;
                            // A null stats object still triggers a callback with 0, so the pending
                            // counter in getTotalPackageCacheSize keeps going down.
                            if (null != stats) {
                                totalCacheSize += stats.cacheSize + stats.externalCacheSize;
                            }
                            callback.onPackageSize(totalCacheSize);
                        }
                    });
        } catch (Exception e) {
            // Reporting 0 on any reflection failure keeps the one-callback-per-package rule that
            // getTotalPackageCacheSize depends on.
            callback.onPackageSize(0L);
            e.printStackTrace();
        }
    }

    /**
     * Recursive method used to count empty files and folders. A folder without any children
     * counts as an empty folder, a file of zero length counts as an empty file. Folders that
     * contain children are explored recursively.
     *
     * @param directory The directory to be evaluated for empty files
     * @return Number of empty files or folders
     */
    public static int countEmptyFiles(File directory) {
        // number of empty files found
        int fileCount = 0;
        // number of empty folders found
        int folderCount = 0;
        // temporary file object representing the current child
        File file;
        if (directory != null) {
            // evaluate if this is a top level storage directory
            if (directory == getStorageDirectory("EXTERNAL_STORAGE")) {
                // if external storage
            } else if (directory == getStorageDirectory("SECONDARY_STORAGE")) {
                // if secondary storage
            }
            // listFiles() returns null for unreadable paths, which throws here. The catch keeps
            // the counts gathered before the throw and skips the rest of this directory.
            try {
                // Traverse all folders recursively looking for empty files.
                for (File child : directory.listFiles()) {
                    // If the current thread has been interrupted, skip this entry.
                    if (Thread.interrupted()) {
                        // Thread.interrupted() clears the flag, so each interrupt skips only the
                        // next entry and the walk then carries on.
                        continue;
                    }
                    // initialize temp file to current child
                    file = child;
                    // if current child is a directory and if it contains no files
                    if (file != null && file.isDirectory()) {
                        // A folder is counted as one empty item and not descended into. A
                        // non-empty folder adds only the empty items found inside it, never
                        // itself.
                        if (file.listFiles() == null || file.listFiles().length == 0) {
                            // empty folder
                            folderCount++;
                        } else {
                            // descend into the non-empty folder
                            fileCount += countEmptyFiles(file);
                        }
                    } else if (file != null && file.length() == 0L) {
                        // Zero-length files count here, as do non-directories whose length() reads
                        // 0 because they cannot be read.
                        fileCount++;
                    }
                }   // end for loop to evaluate child files
            } catch (Exception ex) {
                // unreadable directories are skipped
            }
            // end evaluation of folders
            // increase file count total by the number of folders found
            fileCount += folderCount;
            // return total number of empty files and folders
            return fileCount;
        } else {
            // return total number of empty files and folders
            return fileCount;
        }
    }

    /**
     * Method used as a convenience to evaluate the type of directory supplied and if we want
     * to traverse all directories for hierarchy purposes the top level directory is returned
     * as a File object.
     *
     * @param type Type of directory to be returned
     * @return The top level directory of the type supplied, or null if there is no secondary storage
     */
    public static File getStorageDirectory(String type) {
        // Returns null only for SECONDARY_STORAGE when that environment variable is unset. Any
        // other type string gives external storage.
        File dirTemp = null;
        if (type.equals("SECONDARY_STORAGE")) {
            String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
            if (rawSecondaryStorage != null) {
                dirTemp = new File(rawSecondaryStorage);
            }
        } else {
            dirTemp = Environment.getExternalStorageDirectory();
        }
        return dirTemp;
    }

    /**
     * Gets the storage usage for the data partition.
     *
     * @return Total, free, and used bytes of the partition
     */
    public static StorageUsage getDataStorageUsage() {

        // Setup a file object and StatFs object to work access storage size info.
        File fs_data_directory = Environment.getDataDirectory();
        // Example: a block size of 4096 with 1,000 available blocks gives 4,096,000 free bytes.
        StatFs stat_data = new StatFs(fs_data_directory.getPath());

        // Long objects to store the raw block count info
        long available_blocks_data, size_per_block_data;

        // Check the API level - getBlockSizeLong is only available in API level 18 and up.
        // For pre-18 use the older methods.
        size_per_block_data = Build.VERSION.SDK_INT < 18 ? stat_data.getBlockSize() : stat_data.getBlockSizeLong();
        // Below API 18 these getters return int. They are widened to long before the multiply
        // below.
        available_blocks_data = Build.VERSION.SDK_INT < 18 ? stat_data.getAvailableBlocks() : stat_data.getAvailableBlocksLong();

        // Setup the StorageUsage object to be returned
        final StorageUsage store = new StorageUsage();
        // Store information and return total & amount free
        store.setTotalBytes(Build.VERSION.SDK_INT < 18 ?
                ((long) stat_data.getBlockCount() * stat_data.getBlockSize()) : stat_data.getTotalBytes());
        // Free space counts only the blocks available to apps, so used bytes also include blocks
        // held back for the system.
        store.setFreeBytes(available_blocks_data * size_per_block_data);
        store.setUsedBytes(store.getTotalBytes() - store.getFreeBytes());
        // return the object
        return store;
    }

    /**
     * Method used to attempt to free storage on the device. Uses reflection to invoke the
     * package manager's freeStorage method.
     *
     * @param context Android context
     * @return true if storage was attempted to be freed without incident, else false.
     */
    public static boolean runFreeStorage(Context context) {
        // Stays true when no freeStorage method exists, because no call is attempted.
        boolean bReturn = true;
        // package manager
        final PackageManager pm = context.getPackageManager();
        try {
            // search for method in package manager to free up storage
            for (Method m : pm.getClass().getMethods()) {
                if (m.getName().equals("freeStorage") && m.getParameterTypes().length == 2) {
                    try {
                        // call method
                        m.invoke(pm, Long.MAX_VALUE, null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        bReturn = false;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        bReturn = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        bReturn = false;
                    }
                }
            }
        } catch (Exception ex) {
            bReturn = false;
        }
        // true if no exception occurred, else false
        return bReturn;
    }

    /**
     * Recursive method used to delete empty files and folders. A folder without any children
     * is deleted, a file of zero length is deleted. Folders that contain children are explored
     * recursively.
     *
     * @param directory The directory to be evaluated for empty files and folders to be deleted.
     * @return true if the traversal finished without an exception, false on an exception or if
     * the directory is null.
     */
    public static boolean deleteEmptyFiles(File directory) {
        // internal temp boolean in case of errors
        boolean bSuccess = true;
        // temporary file object representing the current child
        File file;
        // Returns false for a null directory, whereas countEmptyFiles returns 0 for one.
        if (directory != null) {
            // A folder is checked for emptiness before its children are deleted. A folder that
            // only becomes empty in this pass therefore stays until a later run.
            try {
                // Traverse all folders recursively looking for empty files.
                for (File child : directory.listFiles()) {
                    // If the current thread has been interrupted, skip this entry.
                    if (Thread.interrupted()) {
                        // Thread.interrupted() clears the flag, so each interrupt skips only the
                        // next entry and the walk then carries on.
                        continue;
                    }
                    // initialize temp file to current child
                    file = child;
                    // if current child is a directory and if it contains no files
                    if (file != null && file.isDirectory()) {
                        // The result of the recursive call is ignored. Failures in subfolders do
                        // not turn this method's result false.
                        if (file.listFiles() == null || file.listFiles().length == 0) {
                            // delete the empty folder
                            file.delete();
                        } else {
                            // descend into the non-empty folder
                            deleteEmptyFiles(file);
                        }
                    } else if (file != null && file.length() == 0L) {
                        // File.delete() results are ignored. A file that could not be removed
                        // still leaves the result true.
                        file.delete();
                    }
                }   // end for loop to evaluate child files
            } catch (Exception ex) {
                // set to false as cleanup could not be performed.
                bSuccess = false;
            }
            // return true if all empty files were nuked, else false on crash exception
            return bSuccess;
        } else {
            return false;
        }
    }
}
