/*
 * Estimates reclaimable storage without deleting anything, and only when
 * RETURN_RESULT_FROM_INTENT_SERVICE is true. Inside the cache-size callback, it fills a
 * FilesResult with the cache size, 4096 bytes per empty file in external storage, their sum, and
 * the current used and free data space. It then broadcasts the result locally under
 * RESULT_FILES_SCAN_INTENT_FILTER.
 */
package com.garbevan.urbooster.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garbevan.urbooster.callbacks.TotalSizeCallback;
import com.garbevan.urbooster.models.FilesResult;
import com.garbevan.urbooster.models.StorageUsage;
import com.garbevan.urbooster.services.base.BaseIntentService;
import com.garbevan.urbooster.util.ByteFormatter;
import com.garbevan.urbooster.util.StorageUtils;

public class FilesScanIntentService extends BaseIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        boolean returnResult = intent.getBooleanExtra("RETURN_RESULT_FROM_INTENT_SERVICE", false);
        if (returnResult) {
            // Return Intent
            final Intent resultIntent = new Intent("RESULT_FILES_SCAN_INTENT_FILTER");
            final FilesResult result = new FilesResult();
            final FilesScanIntentService thisService = this;
            StorageUtils.getTotalPackageCacheSize(this, new TotalSizeCallback() {
                @Override
                public void onTotalSize(Long totalSize) {
                    // Unboxing throws NullPointerException if the callback delivers a null total.
                    result.setCacheSizeText(ByteFormatter.formatBytes(totalSize.longValue()));
                    result.setCacheSize(totalSize.longValue());
                    long numberOfEmptyFiles = StorageUtils.countEmptyFiles(StorageUtils.getStorageDirectory("EXTERNAL_STORAGE"));
                    long deleteEmptySize = numberOfEmptyFiles * 4096;
                    result.setEmptyFilesSizeText(ByteFormatter.formatBytes(deleteEmptySize));
                    result.setEmptyFilesSize(deleteEmptySize);
                    // totalSize is a Long, so += unboxes, adds and reboxes: for example, 500,000 +
                    // 2 × 4096 = 508,192.
                    totalSize += deleteEmptySize;
                    result.setTotalSizeText(ByteFormatter.formatBytes(totalSize));
                    result.setTotalSize(totalSize);
                    StorageUsage usage = StorageUtils.getDataStorageUsage();
                    result.setUsedSpaceText(ByteFormatter.formatBytes(usage.getUsedSpace()));
                    result.setUsedSpace(usage.getUsedSpace());
                    result.setFreeSpaceText(ByteFormatter.formatBytes(usage.getFreeSpace()));
                    result.setFreeSpace(usage.getFreeSpace());
                    // A scan frees nothing, so the freed fields are fixed at 0 while the result
                    // keeps the same fields a delete fills.
                    long sizeFreed = 0L;
                    result.setSizeFreedText(ByteFormatter.formatBytes(sizeFreed));
                    result.setSizeFreed(sizeFreed);
                    resultIntent.putExtra("RESULT_FILES", result);
                    LocalBroadcastManager.getInstance(thisService).sendBroadcast(resultIntent);
                }
            });
        }
    }
}
