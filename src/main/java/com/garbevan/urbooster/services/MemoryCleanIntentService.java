/*
 * Kills processes and, when RETURN_RESULT_FROM_INTENT_SERVICE is true, reports the memory effect.
 * The summed process memory is taken before the kill, then the process list, memory usage and sum
 * are read again afterwards. The results go into a MemoryResult broadcast locally under
 * RESULT_MEMORY_CLEAN_INTENT_FILTER. The PROCESSES_LIST extra decides which kill path runs.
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

import java.util.ArrayList;
import java.util.List;

public class MemoryCleanIntentService extends BaseIntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        long memoryBefore = 0;
        boolean returnResult = intent.getBooleanExtra("RETURN_RESULT_FROM_INTENT_SERVICE", false);
        // When this extra is present, only the listed processes go to killProcesses; when absent,
        // killBackgroundProcesses is called instead.
        ArrayList<ProcessInfo> processInfos = intent.getParcelableArrayListExtra("PROCESSES_LIST");
        if (returnResult) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ProcessBooster.getRunningAppProcesses(this);
            // Measured only when a result is wanted; otherwise memoryBefore stays 0 and is never
            // read.
            memoryBefore = ProcessBooster.sumAppSizes(this, runningAppProcesses);
        }
        if (processInfos != null) {
            ProcessBooster.killProcesses(this, processInfos);
        } else {
            ProcessBooster.killBackgroundProcesses(this);
        }
        if (returnResult) {
            // return intent
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ProcessBooster.getRunningAppProcesses(this);
            List<ProcessInfo> newProcessInfos = ProcessBooster.buildProcessInfos(this, runningAppProcesses);
            // Read after the kill, so free and used memory describe the state after cleanup.
            MemoryUsage usage = ProcessBooster.getMemoryUsage(this);
            int numberOfProcesses = newProcessInfos.size();
            long memoryAfter = ProcessBooster.sumAppSizes(this, runningAppProcesses);
            // Not clamped at zero, so a rise in process memory is reported as a negative value:
            // for example, 300 MB before and 320 MB after gives -20 MB.
            long memoryFreed = memoryBefore - memoryAfter;
            Intent resultIntent = new Intent("RESULT_MEMORY_CLEAN_INTENT_FILTER");
            MemoryResult result = new MemoryResult();
            result.setFreeMemory(usage.getFreeMemory());
            result.setFreeMemoryText(ByteFormatter.formatBytes(usage.getFreeMemory()));
            result.setUsedMemory(usage.getUsedMemory());
            result.setUsedMemoryText(ByteFormatter.formatBytes(usage.getUsedMemory()));
            result.setProcessesSizeText(ByteFormatter.formatBytes(memoryAfter));
            result.setProcessesSize(memoryAfter);
            result.setProcessCount(numberOfProcesses);
            result.setMemoryFreedText(ByteFormatter.formatBytes(memoryFreed));
            result.setMemoryFreed(memoryFreed);
            result.setProcesses(newProcessInfos);
            resultIntent.putExtra("RESULT_MEMORY", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        }
    }
}
