/*
 * Reports memory state without killing anything, and only when RETURN_RESULT_FROM_INTENT_SERVICE
 * is true. It reads overall free and used memory, lists the running app processes as ProcessInfo
 * entries and sums their memory. Everything goes into a MemoryResult broadcast locally under
 * RESULT_MEMORY_SCAN_INTENT_FILTER.
 */
package com.garbevan.urbooster.services;

import android.app.ActivityManager;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garbevan.urbooster.models.MemoryResult;
import com.garbevan.urbooster.models.MemoryUsage;
import com.garbevan.urbooster.models.ProcessInfo;
import com.garbevan.urbooster.services.base.BaseIntentService;
import com.garbevan.urbooster.util.ByteFormatter;
import com.garbevan.urbooster.util.ProcessBooster;

import java.util.List;

public class MemoryScanIntentService extends BaseIntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        boolean returnResult = intent.getBooleanExtra("RETURN_RESULT_FROM_INTENT_SERVICE", false);
        if (returnResult) {
            // Overall memory usage is read before the process list, so the two readings come from
            // slightly different moments.
            MemoryUsage usage = ProcessBooster.getMemoryUsage(this);
            List<ActivityManager.RunningAppProcessInfo> processList = ProcessBooster.getRunningAppProcesses(this);
            List<ProcessInfo> processInfos = ProcessBooster.buildProcessInfos(this, processList);
            // The count comes from the built ProcessInfo list rather than the raw process list,
            // unlike the boost scan, which counts raw entries.
            int numberOfProcesses = processInfos.size();
            long totalBytes = ProcessBooster.sumAppSizes(this, processList);
            Intent resultIntent = new Intent("RESULT_MEMORY_SCAN_INTENT_FILTER");
            MemoryResult result = new MemoryResult();
            result.setFreeMemory(usage.getFreeMemory());
            result.setFreeMemoryText(ByteFormatter.formatBytes(usage.getFreeMemory()));
            result.setUsedMemory(usage.getUsedMemory());
            result.setUsedMemoryText(ByteFormatter.formatBytes(usage.getUsedMemory()));
            result.setProcessesSizeText(ByteFormatter.formatBytes(totalBytes));
            result.setProcessesSize(totalBytes);
            // No freed values are set, since a scan frees nothing.
            result.setProcessCount(numberOfProcesses);
            result.setProcesses(processInfos);
            resultIntent.putExtra("RESULT_MEMORY", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        }
    }
}
