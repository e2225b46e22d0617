/*
 * Applies the cleanups chosen in the FILES_OPTIONS extra, clearing the cache and deleting empty
 * files. When RETURN_RESULT_FROM_INTENT_SERVICE is true, it reports how much the estimated
 * reclaimable total dropped. The estimate is the package cache size plus 4096 bytes per empty file
 * in external storage. It is taken once in the first cache-size callback before the cleanup and
 * once in the nested callback afterwards. The nested callback also records current used and free
 * data space and broadcasts a FilesResult locally under RESULT_FILES_DELETE_INTENT_FILTER.
 */
package com.garbevan.urbooster.services;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.garbevan.urbooster.callbacks.TotalSizeCallback;
import com.garbevan.urbooster.models.FileInputOptions;
import com.garbevan.urbooster.models.FilesResult;
import com.garbevan.urbooster.models.StorageUsage;
import com.garbevan.urbooster.services.base.BaseIntentService;
import com.garbevan.urbooster.util.ByteFormatter;
import com.garbevan.urbooster.util.StorageUtils;

public class FilesDeleteIntentService extends BaseIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // May be null; then neither cleanup runs, but a requested result is still measured and
        // sent, with 0 freed unless sizes changed on their own.
        final FileInputOptions options = intent.getParcelableExtra("FILES_OPTIONS");
        final boolean returnResult = intent.getBooleanExtra("RETURN_RESULT_FROM_INTENT_SERVICE", false);
        final FilesDeleteIntentService thisService = this;
        StorageUtils.getTotalPackageCacheSize(this, new TotalSizeCallback() {

            @Override
            public void onTotalSize(Long totalSize) {
                // Single-element arrays hold the totals; the before-total is left at 0 when no
                // result is wanted.
                long totalBefore[] = {0L};
                long deleteEmptySizeBefore[] = new long[1];
                if (returnResult) {
                    totalBefore[0] = totalSize.longValue();
                    long numberOfEmptyFiles = StorageUtils.countEmptyFiles(StorageUtils.getStorageDirectory("EXTERNAL_STORAGE"));
                    // For example, 3 empty files count as 3 × 4096 = 12,288 bytes, which is added
                    // to the cache total.
                    deleteEmptySizeBefore[0] = numberOfEmptyFiles * 4096;
                    totalBefore[0] += deleteEmptySizeBefore[0];
                }
                // Each option is checked on its own; when both are set, the cache is freed before
                // empty files are deleted.
                if (options != null) {
                    if (options.getClearCache()) {
                        StorageUtils.runFreeStorage(thisService);
                    }
                    if (options.getDeleteEmptyFiles()) {
                        StorageUtils.deleteEmptyFiles(Environment.getExternalStorageDirectory());
                    }
                }
                if (returnResult) {
                    final Intent resultIntent = new Intent("RESULT_FILES_DELETE_INTENT_FILTER");
                    final FilesResult result = new FilesResult();
                    // A final copy lets the nested anonymous callback read the before-total.
                    final long totalBeforeCopy = totalBefore[0];
                    StorageUtils.getTotalPackageCacheSize(thisService, new TotalSizeCallback() {
                        @Override
                        public void onTotalSize(Long totalSize) {
                            long totalAfter[] = {0L};
                            long deleteEmptySizeAfter[] = new long[1];
                            // The after-total is built the same way as the before-total so the two
                            // are comparable.
                            totalAfter[0] = totalSize.longValue();
                            result.setCacheSizeText(ByteFormatter.formatBytes(totalAfter[0]));
                            result.setCacheSize(totalAfter[0]);
                            long numberOfEmptyFiles = StorageUtils.countEmptyFiles(StorageUtils.getStorageDirectory("EXTERNAL_STORAGE"));
                            deleteEmptySizeAfter[0] = numberOfEmptyFiles * 4096;
                            result.setEmptyFilesSizeText(ByteFormatter.formatBytes(deleteEmptySizeAfter[0]));
                            result.setEmptyFilesSize(deleteEmptySizeAfter[0]);
                            totalAfter[0] += deleteEmptySizeAfter[0];
                            result.setTotalSizeText(ByteFormatter.formatBytes(totalAfter[0]));
                            result.setTotalSize(totalAfter[0]);
                            // Used and free space are current readings after the cleanup, not
                            // differences.
                            StorageUsage usage = StorageUtils.getDataStorageUsage();
                            result.setUsedSpaceText(ByteFormatter.formatBytes(usage.getUsedSpace()));
                            result.setUsedSpace(usage.getUsedSpace());
                            result.setFreeSpaceText(ByteFormatter.formatBytes(usage.getFreeSpace()));
                            result.setFreeSpace(usage.getFreeSpace());
                            long sizeFreed = totalBeforeCopy - totalAfter[0];
                            // For example, 1,000,000 cache bytes plus 12,288 empty-file bytes
                            // before (1,012,288), and 200,000 plus 0 after, gives 812,288 bytes
                            // freed; a rise is reported as 0.
                            if (sizeFreed > 0) {
                                result.setSizeFreedText(ByteFormatter.formatBytes(sizeFreed));
                                result.setSizeFreed(sizeFreed);
                            } else {
                                result.setSizeFreedText(ByteFormatter.formatBytes(0L));
                                result.setSizeFreed(0L);
                            }
                            resultIntent.putExtra("RESULT_FILES", result);
                            LocalBroadcastManager.getInstance(thisService).sendBroadcast(resultIntent);
                        }
                    });
                }
            }
        });
    }
}
