/*
 * Reports running app processes without changing anything. When RETURN_RESULT_FROM_INTENT_SERVICE
 * is true, it lists the running processes, builds ProcessInfo entries, sums their memory and
 * broadcasts a BoostResult locally under RESULT_BOOST_SCAN_INTENT_FILTER; otherwise nothing
 * follows the base handler.
 */
package com.garbevan.urbooster.services;

import android.app.ActivityManager;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garbevan.urbooster.models.BoostResult;
import com.garbevan.urbooster.models.ProcessInfo;
import com.garbevan.urbooster.services.base.BaseIntentService;
import com.garbevan.urbooster.util.ByteFormatter;
import com.garbevan.urbooster.util.ProcessBooster;

import java.util.List;

public class BoostScanIntentService extends BaseIntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        boolean returnResult = intent.getBooleanExtra("RETURN_RESULT_FROM_INTENT_SERVICE", false);
        if (returnResult) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ProcessBooster.getRunningAppProcesses(this);
            List<ProcessInfo> processInfos = ProcessBooster.buildProcessInfos(this, runningAppProcesses);
            // The count is taken from the raw process list, with null counted as zero processes,
            // rather than from processInfos.
            int numberOfProcesses = runningAppProcesses != null ? runningAppProcesses.size() : 0;
            long totalBytes = ProcessBooster.sumAppSizes(this, runningAppProcesses);
            Intent resultIntent = new Intent("RESULT_BOOST_SCAN_INTENT_FILTER");
            BoostResult result = new BoostResult();
            result.setProcessesSizeText(ByteFormatter.formatBytes(totalBytes));
            result.setProcessesSize(totalBytes);
            result.setProcessCount(numberOfProcesses);
            // No freed values are set, since this path cleans nothing.
            result.setProcesses(processInfos);
            resultIntent.putExtra("RESULT_BOOST", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        }
    }
}
