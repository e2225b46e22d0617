/*
 * Builds explicit Intents for the app's boost, memory and files IntentServices. Every factory has
 * the same shape: it names the target service class and stores the caller's returnResult flag
 * under the extra key "RETURN_RESULT_FROM_INTENT_SERVICE". Nothing is started here; the caller
 * decides when to pass the Intent on.
 */
package com.garbevan.urbooster.util;

import android.content.Context;
import android.content.Intent;

import com.garbevan.urbooster.services.BoostRunIntentService;
import com.garbevan.urbooster.services.BoostScanIntentService;
import com.garbevan.urbooster.services.FilesDeleteIntentService;
import com.garbevan.urbooster.services.FilesScanIntentService;
import com.garbevan.urbooster.services.FilesSimpleScanIntentService;
import com.garbevan.urbooster.services.MemoryCleanIntentService;
import com.garbevan.urbooster.services.MemoryScanIntentService;

/**
 * Utility class used for building the intents of the app's intent services
 */
public class ServiceIntents {
    public static Intent newBoostScanIntent(Context context, boolean returnResult) {
        // Naming the service class makes the Intent explicit, so it resolves to that one component
        // without any intent filter.
        Intent intent = new Intent(context, BoostScanIntentService.class);
        // Extras are looked up by exact key, so this string has to match the key the service
        // reads, and it is repeated verbatim in every method below.
        intent.putExtra("RETURN_RESULT_FROM_INTENT_SERVICE", returnResult);
        return intent;
    }


    public static Intent newBoostRunIntent(Context context, boolean returnResult) {
        // This follows the same pattern as the scan intent; only the target class differs.
        Intent intent = new Intent(context, BoostRunIntentService.class);
        intent.putExtra("RETURN_RESULT_FROM_INTENT_SERVICE", returnResult);
        return intent;

    }


    public static Intent newMemoryCleanIntent(Context context, boolean returnResult) {
        Intent intent = new Intent(context, MemoryCleanIntentService.class);
        intent.putExtra("RETURN_RESULT_FROM_INTENT_SERVICE", returnResult);
        return intent;
    }


    public static Intent newMemoryScanIntent(Context context, boolean returnResult) {
        Intent intent = new Intent(context, MemoryScanIntentService.class);
        intent.putExtra("RETURN_RESULT_FROM_INTENT_SERVICE", returnResult);
        return intent;
    }


    public static Intent newFilesScanIntent(Context context, boolean returnResult) {
        Intent intent = new Intent(context, FilesScanIntentService.class);
        intent.putExtra("RETURN_RESULT_FROM_INTENT_SERVICE", returnResult);
        return intent;
    }

    /**
     * This targets a separate service class from the full files scan, with the same flag handling.
     */
    public static Intent newFilesSimpleScanIntent(Context context, boolean returnResult) {
        Intent intent = new Intent(context, FilesSimpleScanIntentService.class);
        intent.putExtra("RETURN_RESULT_FROM_INTENT_SERVICE", returnResult);
        return intent;
    }

    public static Intent newFilesDeleteIntent(Context context, boolean returnResult) {
        Intent intent = new Intent(context, FilesDeleteIntentService.class);
        intent.putExtra("RETURN_RESULT_FROM_INTENT_SERVICE", returnResult);
        return intent;
    }
}
