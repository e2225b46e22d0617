/*
 * Cleans the package cache and kills background processes. When the
 * RETURN_RESULT_FROM_INTENT_SERVICE extra is true, it also measures before and after and reports
 * the difference. The first cache-size callback records the starting cache total and the summed
 * process memory, runs both cleanups, then asks for the cache size again. The nested second
 * callback works out what was freed, rebuilds the process list and broadcasts a BoostResult
 * locally under RESULT_BOOST_RUN_INTENT_FILTER. Without the flag the cleanup still runs, but
 * nothing is measured or sent.
 */
package com.garbevan.urbooster.services;

import android.app.ActivityManager;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garbevan.urbooster.callbacks.TotalSizeCallback;
import com.garbevan.urbooster.models.BoostResult;
import com.garbevan.urbooster.models.ProcessInfo;
import com.garbevan.urbooster.services.base.BaseIntentService;
import com.garbevan.urbooster.util.ByteFormatter;
import com.garbevan.urbooster.util.ProcessBooster;
import com.garbevan.urbooster.util.StorageUtils;

import java.util.List;

public class BoostRunIntentService extends BaseIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // Defaults to false, so an intent without the extra gets the cleanup but no broadcast.
        final boolean returnResult = intent.getBooleanExtra("RETURN_RESULT_FROM_INTENT_SERVICE", false);
        // Kept so the anonymous callbacks can pass the service as the context, since inside them
        // this refers to the callback object.
        final BoostRunIntentService thisService = this;
        StorageUtils.getTotalPackageCacheSize(this, new TotalSizeCallback() {
            @Override
            public void onTotalSize(Long totalSize) {
                // Both stay zero when no result is wanted, because the measurements only feed the
                // report.
                long sizeBefore = 0L;
                long memoryBefore = 0L;
                if (returnResult) {
                    // Unboxing throws NullPointerException if the callback delivers a null total.
                    sizeBefore = totalSize.longValue();
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = ProcessBooster.getRunningAppProcesses(thisService);
                    memoryBefore = ProcessBooster.sumAppSizes(thisService, runningAppProcessList);
                }
                // Cleanup runs after the before-measurements and before the second size query, so
                // the later difference reflects only this run.
                StorageUtils.runFreeStorage(thisService);
                ProcessBooster.killBackgroundProcesses(thisService);
                if (returnResult) {
                    // Return Intent
                    final Intent resultIntent = new Intent("RESULT_BOOST_RUN_INTENT_FILTER");
                    final BoostResult result = new BoostResult();
                    // Copies are needed because sizeBefore and memoryBefore are reassigned above,
                    // and an anonymous class can capture only effectively final locals.
                    final long sizeBeforeCopy = sizeBefore;
                    final long memoryBeforeCopy = memoryBefore;
                    StorageUtils.getTotalPackageCacheSize(thisService, new TotalSizeCallback() {
                        @Override
                        public void onTotalSize(Long totalSizeAfter) {
                            // first do storage
                            long sizeFreed = 0;
                            long sizeAfter = totalSizeAfter.longValue();
                            sizeFreed = sizeBeforeCopy - sizeAfter;
                            // A zero or negative difference is reported as 0: for example,
                            // 5,000,000 bytes before and 5,200,000 after gives -200,000, which is
                            // reported as 0 bytes freed.
                            if (sizeFreed > 0) {
                                result.setCacheFreedText(ByteFormatter.formatBytes(sizeFreed));
                                result.setCacheFreed(sizeFreed);
                            } else {
                                result.setCacheFreedText(ByteFormatter.formatBytes(0L));
                                result.setCacheFreed(0L);
                            }
                            // then do memory
                            List<ActivityManager.RunningAppProcessInfo> runningAppProcessListAfter = ProcessBooster.getRunningAppProcesses(thisService);
                            final List<ProcessInfo> processInfos = ProcessBooster.buildProcessInfos(thisService, runningAppProcessListAfter);
                            // The count comes from the built ProcessInfo list, not from the raw
                            // running-process list.
                            int numberOfProcesses = processInfos.size();
                            long memoryAfter = ProcessBooster.sumAppSizes(thisService, runningAppProcessListAfter);
                            result.setProcessesSizeText(ByteFormatter.formatBytes(memoryAfter));
                            result.setProcessesSize(memoryAfter);
                            result.setProcessCount(numberOfProcesses);
                            result.setProcesses(processInfos);
                            // Clamped the same way as the cache: if memory after exceeds memory
                            // before, 0 is reported.
                            long memoryFreed = memoryBeforeCopy - memoryAfter;
                            if (memoryFreed > 0) {
                                result.setMemoryFreedText(ByteFormatter.formatBytes(memoryFreed));
                                result.setMemoryFreed(memoryFreed);
                            } else {
                                result.setMemoryFreedText(ByteFormatter.formatBytes(0L));
                                result.setMemoryFreed(0L);
                            }
                            resultIntent.putExtra("RESULT_BOOST", result);
                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this app's process for this action see the result.
                            LocalBroadcastManager.getInstance(thisService).sendBroadcast(resultIntent);
                        }
                    });
                }
            }
        });
    }
}
