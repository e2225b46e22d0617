/*
 * Joins the app to the booster's intent services. Each public request builds a service intent,
 * adds any input extras, and passes it to request together with the result action and the result
 * extra name. request registers a receiver for that action on the process-local broadcast manager
 * and then starts the service. The receiver removes itself on its first broadcast and gives the
 * serializable extra to a typed wrapper, which casts it and calls the caller's callback or
 * listener.
 */
package com.garbevan.urbooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garbevan.urbooster.callbacks.BoostResultCallback;
import com.garbevan.urbooster.callbacks.BoostResultListener;
import com.garbevan.urbooster.callbacks.FilesResultCallback;
import com.garbevan.urbooster.callbacks.FilesResultListener;
import com.garbevan.urbooster.callbacks.MemoryResultCallback;
import com.garbevan.urbooster.callbacks.MemoryResultListener;
import com.garbevan.urbooster.models.BoostResult;
import com.garbevan.urbooster.models.FileInputOptions;
import com.garbevan.urbooster.models.FilesResult;
import com.garbevan.urbooster.models.MemoryResult;
import com.garbevan.urbooster.models.ProcessInfo;
import com.garbevan.urbooster.util.ServiceIntents;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app's entry into the booster: each request starts its service and hands the service's
 * result broadcast to the callback, on the main thread.
 */
public class BoosterRequests {

    /**
     * Keeps request untyped; each caller's wrapper casts the extra to its own result model.
     */
    private interface ResultHandler {
        void onResult(Serializable result);
    }

    /**
     * Registers a one-shot receiver for the result action, then starts the service.
     */
    private static void request(Context context, Intent serviceIntent, String resultAction,
                                final String resultExtra, final ResultHandler handler) {
        // The manager and the service start both use the application context, so neither depends
        // on how long the caller's own context lives.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregistering first makes the receiver one-shot, so a second broadcast on the
                // same action does not reach it. A result that never arrives leaves the receiver
                // registered.
                manager.unregisterReceiver(this);
                // A missing extra comes back as null, and the wrapper's cast passes that null on
                // to the callback.
                handler.onResult(intent.getSerializableExtra(resultExtra));
            }
        }, new IntentFilter(resultAction));
        // The service starts only after the receiver is registered, so the receiver is in place
        // before the service can broadcast.
        context.getApplicationContext().startService(serviceIntent);
    }

    public static void requestBoostScan(Context context, final BoostResultCallback callback) {
        // Scan and run both answer in the RESULT_BOOST extra and differ only in their action, so a
        // pending scan's receiver does not take a run's result.
        request(context, ServiceIntents.newBoostScanIntent(context, true), "RESULT_BOOST_SCAN_INTENT_FILTER", "RESULT_BOOST", new ResultHandler() {
            @Override
            public void onResult(Serializable result) {
                callback.onBoostResult((BoostResult) result);
            }
        });
    }

    public static void requestBoostRun(Context context, final BoostResultListener listener) {
        request(context, ServiceIntents.newBoostRunIntent(context, true), "RESULT_BOOST_RUN_INTENT_FILTER", "RESULT_BOOST", new ResultHandler() {
            @Override
            public void onResult(Serializable result) {
                listener.onBoostResult((BoostResult) result);
            }
        });
    }

    public static void requestMemoryScan(Context context, final MemoryResultCallback callback) {
        request(context, ServiceIntents.newMemoryScanIntent(context, true), "RESULT_MEMORY_SCAN_INTENT_FILTER", "RESULT_MEMORY", new ResultHandler() {
            @Override
            public void onResult(Serializable result) {
                callback.onMemoryResult((MemoryResult) result);
            }
        });
    }

    public static void requestMemoryClean(Context context, MemoryResultListener listener) {
        requestMemoryClean(context, ServiceIntents.newMemoryCleanIntent(context, true), listener);
    }

    /**
     * The chosen processes travel as a parcelable list, so each one goes through ProcessInfo's
     * writeToParcel.
     */
    public static void requestProcessClean(Context context, ArrayList<ProcessInfo> processes, MemoryResultListener listener) {
        Intent intent = ServiceIntents.newMemoryCleanIntent(context, true);
        intent.putParcelableArrayListExtra("PROCESSES_LIST", processes);
        requestMemoryClean(context, intent, listener);
    }

    /**
     * Both clean requests wait on one action. Because one local broadcast reaches every receiver
     * registered for it, a pending whole-memory clean and a pending process clean both receive
     * whichever result comes first.
     */
    private static void requestMemoryClean(Context context, Intent intent, final MemoryResultListener listener) {
        request(context, intent, "RESULT_MEMORY_CLEAN_INTENT_FILTER", "RESULT_MEMORY", new ResultHandler() {
            @Override
            public void onResult(Serializable result) {
                listener.onMemoryResult((MemoryResult) result);
            }
        });
    }

    public static void requestFolderScan(Context context, FilesResultCallback callback) {
        requestFilesScan(context, ServiceIntents.newFilesSimpleScanIntent(context, true), callback);
    }

    public static void requestFilesScan(Context context, FilesResultCallback callback) {
        requestFilesScan(context, ServiceIntents.newFilesScanIntent(context, true), callback);
    }

    /**
     * Folder scan and full files scan also share one action and one extra, so with both pending,
     * the first result reaches both callbacks.
     */
    private static void requestFilesScan(Context context, Intent intent, final FilesResultCallback callback) {
        request(context, intent, "RESULT_FILES_SCAN_INTENT_FILTER", "RESULT_FILES", new ResultHandler() {
            @Override
            public void onResult(Serializable result) {
                callback.onFilesResult((FilesResult) result);
            }
        });
    }

    /**
     * The options are parcelled into FILES_OPTIONS. The answer comes on the delete action but uses
     * the same RESULT_FILES extra as a scan.
     */
    public static void requestFilesDelete(Context context, FileInputOptions options, final FilesResultListener listener) {
        Intent intent = ServiceIntents.newFilesDeleteIntent(context, true);
        intent.putExtra("FILES_OPTIONS", options);
        request(context, intent, "RESULT_FILES_DELETE_INTENT_FILTER", "RESULT_FILES", new ResultHandler() {
            @Override
            public void onResult(Serializable result) {
                listener.onFilesResult((FilesResult) result);
            }
        });
    }
}
