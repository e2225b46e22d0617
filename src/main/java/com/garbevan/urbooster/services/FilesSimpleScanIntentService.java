/*
 * Reports only used and free data space, synchronously and with no cache or empty-file sizing,
 * when RETURN_RESULT_FROM_INTENT_SERVICE is true. It broadcasts under the same
 * RESULT_FILES_SCAN_INTENT_FILTER action as the full file scan, so receivers get a FilesResult
 * whose cache, empty-file and total fields are never set here.
 */
package com.garbevan.urbooster.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garbevan.urbooster.models.FilesResult;
import com.garbevan.urbooster.models.StorageUsage;
import com.garbevan.urbooster.services.base.BaseIntentService;
import com.garbevan.urbooster.util.ByteFormatter;
import com.garbevan.urbooster.util.StorageUtils;

public class FilesSimpleScanIntentService extends BaseIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        boolean returnResult = intent.getBooleanExtra("RETURN_RESULT_FROM_INTENT_SERVICE", false);
        if (returnResult) {
            Intent resultIntent = new Intent("RESULT_FILES_SCAN_INTENT_FILTER");
            FilesResult result = new FilesResult();
            StorageUsage usage = StorageUtils.getDataStorageUsage();
            result.setUsedSpaceText(ByteFormatter.formatBytes(usage.getUsedSpace()));
            result.setUsedSpace(usage.getUsedSpace());
            result.setFreeSpaceText(ByteFormatter.formatBytes(usage.getFreeSpace()));
            result.setFreeSpace(usage.getFreeSpace());
            // Set to 0 because this path deletes nothing.
            long sizeFreed = 0L;
            result.setSizeFreedText(ByteFormatter.formatBytes(sizeFreed));
            result.setSizeFreed(sizeFreed);
            resultIntent.putExtra("RESULT_FILES", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        }
    }
}
